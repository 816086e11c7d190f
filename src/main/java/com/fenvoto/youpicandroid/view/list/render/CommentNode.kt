/*
 * Shows one comment as a custom ViewGroup. The avatar sits on the left, the comment text is above
 * a gray sender-and-age line, and a reply icon and a delete button sit on that line, with reply
 * nodes and an optional reply header nested below. The `resource` id signal is mapped to a
 * comment, and each emitted comment refills the views, shows delete only for the current user's
 * comments, rebuilds the nested `CommentNode` replies and rewires the reply toggle. `onMeasure`
 * and `onLayout` read the `replies`, `replyHeader` and `replySpacer` fields that the subscription
 * sets, and layout relies on the measured sizes from the last measure pass.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.style.commentHeight
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.timeSince
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.CommentHeader
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.UserAvatar
import com.fenvoto.youpicandroid.view.commentHeader
import com.fenvoto.youpicandroid.view.iconButton

class CommentNode(
    resource: Signal<Long>,
    private val targetId: Long,
    private val targetType: ResourceType?,
    private val light: Boolean
) : ViewGroup(App.context) {
    private val text: TextView
    private val sender: TextView
    private val reply: ImageView
    private val delete: TextField
    private val profile: UserAvatar

    /**
     * Created when the reply icon is tapped and removed on the next tap or whenever a new comment
     * value arrives.
     */
    private var replyHeader: CommentHeader? = null
    /**
     * Null when the comment has no replies, so measure and layout skip the nested section
     * entirely.
     */
    private var replies: List<CommentNode>? = null
    /**
     * Created once on the first comment with replies and kept across later updates until a comment
     * arrives without replies.
     */
    private var replySpacer: View? = null

    init {
        text = TextView(App.context).also { view ->
            view.text = ""
            addView(view)
            view.setTextColor(if (light) Color.BLACK else Color.WHITE)
            view.setFontSize(14f)
        }
        sender = TextView(App.context).also { view ->
            view.text = ""
            addView(view)
            view.setTextColor(Color.GRAY)
            view.setFontSize(11f)
        }
        reply = ImageView(App.context).also { view ->
            view.setImageResource(R.drawable.icon_reply)
            addView(view)
            view.setColorFilter(Color.GRAY)
            // Measured once here at a fixed 20dp, because `onMeasure` never re-measures it but
            // reads its `measuredWidth` to size the sender line.
            view.measure(exactMeasure(dp(20f)), exactMeasure(dp(20f)))
        }
        delete = iconButton(Icons.remove, Color.GRAY, 14f).also { button ->
            addView(button)
            // Measured once with no limits, because later passes only read its measured size.
            button.measure(unspecifiedMeasure(), unspecifiedMeasure())
        }

        val comment = (resource then { id ->
            App.model.resource.comment(id)
        })

        profile = UserAvatar(null, ImageSize.small, true).also { frame ->
            addView(frame)
            // The avatar is a square of `commentHeight` dp, measured once here, which `onMeasure`
            // also uses as the node's minimum height.
            frame.measure(exactMeasure(dp(commentHeight)), exactMeasure(dp(commentHeight)))
        }

        comment.subscribeWeak(this) { comment ->
            val user = (App.model.resource.user(comment.user).get())

            profile.update(user)
            text.text = comment.text
            // The name falls back from `displayName` to `name` to "Unknown", for example "Unknown
            // · " plus the age when the user lookup returns null.
            sender.text = "${user?.displayName ?: user?.name ?: "Unknown"} · ${timeSince(comment.created)}"

            App.model.me.isMe(comment.user).let { p ->
                val vis = if (p) View.VISIBLE else View.GONE

                // Writes visibility only when it changes, and `onMeasure` and `onLayout` both skip
                // the button while it is GONE.
                if (vis != delete.visibility)
                    delete.visibility = vis

                if (p)
                    delete.setOnClickListener { _ ->
                        deleteCommentDialog(comment.id)
                    }
                else
                    delete.setOnClickListener(null)
            }

            // Old reply children are removed before new ones are built, so repeated emissions
            // don't stack duplicate nodes.
            replyHeader?.let {
                removeView(it)
                replyHeader = null
            }

            replies?.forEach {
                removeView(it)
            }
            replies = null

            val reply = comment.replies
            if (!reply.isNullOrEmpty()) {
                // Each reply id becomes its own `CommentNode`, which subscribes to that id in
                // turn, so threads nest recursively.
                replies = reply.map { id ->
                    v(CommentNode(Signal(id), targetId, targetType, light))
                }

                if (null == replySpacer) {
                    this.replySpacer = View(App.context).also {
                        addView(it)
                        it.setBackgroundColor(if (light) Color.LTGRAY else Color.DKGRAY)
                    }
                }
            } else {
                if(null != replySpacer) {
                    replySpacer?.let { removeView(it) }
                    replySpacer = null
                }
            }

            // `this.reply` is needed because the local `reply` list above shadows the icon field.
            this.reply.setOnClickListener { _ ->
                if (null == replyHeader)
                    // The first tap creates a header that replies to this comment. The next tap
                    // removes it again.
                    replyHeader = v(commentHeader(targetId, comment.id, targetType!!, light))
                else
                    replyHeader.let {
                        removeView(it)
                        replyHeader = null
                    }
            }
        }
    }

    override fun onMeasure(pWidthMeasureSpec: Int, pHeightMeasureSpec: Int) {
        val bump = dp(12f)
        val min = dp(commentHeight)
        val measuredWidth = MeasureSpec.getSize(pWidthMeasureSpec)

        var w = measuredWidth - min - bump
        // The delete slot is zero while the button is GONE, which widens the room left for the
        // sender text.
        val del = if(delete.visibility != View.GONE) delete.measuredWidth + bump/2 else 0

        // The sender text gets what is left of `w` after the reply icon and delete button with
        // their half-bump gaps, so all three fit on one row.
        sender.measure(atMostMeasure(w - bump/2 - reply.measuredWidth - del), unspecifiedMeasure())

        text.measure(atMostMeasure(w), unspecifiedMeasure())


        // Nested children are laid out at x = 4*bump, so a width of `measuredWidth - 4*bump` ends
        // exactly at the right edge. For example, with bump 12 and width 400, a child starts at 48
        // and is 352 wide.
        val childWidth = exactMeasure(measuredWidth - bump * 4)

        var subHeights = 0

        // Each nested child adds its height plus one bump, which matches the step `onLayout` uses
        // between children.
        replyHeader?.let {
            it.measure(childWidth, unspecifiedMeasure())
            subHeights += it.measuredHeight + bump
        }
        replies?.forEach {
            it.measure(childWidth, unspecifiedMeasure())
            subHeights += it.measuredHeight + bump
        }


        setMeasuredDimension(
            measuredWidth,
            (subHeights + text.measuredHeight + sender.measuredHeight).coerceAtLeast(min)
        )
    }

    override fun onLayout(pChanged: Boolean, pLeft: Int, pTop: Int, pRight: Int, pBottom: Int) {

        val bump = dp(12f)

        val sendStart = profile.measuredWidth + bump
        val replyLeft = sendStart + sender.measuredWidth + bump/2
        val deleteLeft = replyLeft + reply.measuredWidth + bump/2
        // Vertical middle of the sender line, used to center the reply icon and delete button on
        // it.
        val centerY = text.measuredHeight - bump / 8 + sender.measuredHeight/2

        profile.layout(0, 0, profile.measuredWidth, profile.measuredHeight)
        // Moves the text up by a quarter bump to pull it closer to the top of the avatar.
        val textBump = -bump / 4
        text.layout(
            sendStart,
            textBump,
            sendStart + text.measuredWidth,
            textBump + text.measuredHeight
        )
        sender.layout(
            sendStart,
            text.measuredHeight - bump / 8,
            sendStart + sender.measuredWidth,
            text.measuredHeight - bump / 8 + sender.measuredHeight
        )


        reply.layout(
            replyLeft,
            centerY - reply.measuredHeight/2,
            replyLeft + reply.measuredWidth,
            centerY + reply.measuredHeight/2
        )
        if(delete.visibility != View.GONE)
            delete.layout(
                deleteLeft,
                centerY - delete.measuredHeight/2,
                deleteLeft + delete.measuredWidth,
                centerY + delete.measuredHeight/2
            )

        // Skipped entirely when there is neither a reply header nor replies.
        if(replyHeader != null || replies != null) {
            val texMarg = 4 * bump
            var y = text.measuredHeight - bump / 8 + sender.measuredHeight + bump
            val rem = 2 * bump

            replyHeader?.let {
                it.layout(texMarg, y, texMarg + it.measuredWidth, y + it.measuredHeight)
                y += it.measuredHeight + bump
            }

            replies?.forEach {
                it.layout(texMarg, y, texMarg + it.measuredWidth, y + it.measuredHeight)
                y += it.measuredHeight + bump
            }
            // thin vertical line to the left of the reply thread
            if(null != replySpacer) {
                // The spacer line is bump/8 wide and ends at x = 2*bump, so with bump 12 it spans
                // x 22 to 24. It runs from below the sender line to the bottom of the last child,
                // because `y - bump` drops the trailing gap.
                replySpacer?.layout(rem - bump/8, text.measuredHeight - bump / 8 + sender.measuredHeight + bump, rem, y - bump)
            }
        }
    }
}
