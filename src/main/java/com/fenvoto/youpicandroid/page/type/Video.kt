/*
 * Builds the parts of a video page: a tap-controlled fading overlay over the player, a sidebar
 * that stacks video details above a comment list, gradient top and bottom bars, and dialogs for
 * nominating and deleting. Most views are created once and kept current by subscribing to a Signal
 * of VideoResponse, so each new value rewrites text, colors, visibility and click handlers in
 * place instead of rebuilding views. The comment list is swapped whenever the video id Signal
 * emits. Model calls and dialogs go through App, and dialogs need App.activity to be non-null.
 */
package com.fenvoto.youpicandroid.page.type

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.page.popLayer
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.barHeight
import com.fenvoto.youpicandroid.style.goldColor
import com.fenvoto.youpicandroid.style.linkColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.ImageResourceBinder
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.TextBinder
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.divider
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.VideoView
import com.fenvoto.youpicandroid.view.commentHeader
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.loginDialog
import com.fenvoto.youpicandroid.view.layout.FlowLayout
import com.fenvoto.youpicandroid.view.list.FlowData
import com.fenvoto.youpicandroid.view.list.FlowView
import com.fenvoto.youpicandroid.view.list.Holder
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout as LinearListLayout
import com.fenvoto.youpicandroid.view.list.render.darkCommentRenderer

import java.lang.ref.WeakReference

/**
 * Fades the given views together and returns a function that makes a view toggle them on tap. At
 * least one view must be passed, since views[0].alpha is the start value of every fade.
 */
fun autoHideVideoHud(videoView: VideoView, vararg views: View): (View) -> Unit {
    // The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
    // that has one, such as the UI thread.
    val handler = Handler()
    var hidden = false
    // Bumped on every tap so that stale delayed hides are ignored
    var index = 0

    // One animator serves both directions. Each frame gives every view the same alpha and passes
    // that alpha on to videoView.setHud.
    val animator = ValueAnimator().apply {
        addUpdateListener {
            for (v in views) {
                // Views can already be GONE when a fade-in starts, so each frame makes them
                // visible again before it sets alpha.
                if (v.visibility != View.VISIBLE) {
                    v.visibility = View.VISIBLE
                }
                v.alpha = it.animatedValue as Float
                videoView.setHud(v.alpha, true)
            }
        }
        addListener(object :Animator.AnimatorListener{
            override fun onAnimationEnd(animation: Animator) {
                // Android also calls onAnimationEnd after cancel(), so this runs whenever hidden
                // is still true. That includes the cancel at the start of a fade-in, because
                // hidden is cleared only after start().
                if (hidden) {
                    for (v in views) {
                        v.visibility = View.GONE
                    }
                    videoView.setHud(0f, false)
                }
            }
            override fun onAnimationRepeat(animation: Animator) { }
            override fun onAnimationCancel(animation: Animator) { }
            override fun onAnimationStart(animation: Animator) { }
        })
    }
    // hidden is set before the fade so that onAnimationEnd collapses the views. The fade starts
    // from the current alpha, so a half-faded overlay keeps fading from where it is.
    val hide = {
        hidden = true
        animator.cancel()
        animator.duration = 600
        animator.setFloatValues(views[0].alpha, 0f)
        animator.start()
    }
    // Captures index when the hide is posted. Any later tap changes index, which turns this
    // delayed hide into a no-op.
    val autoHide = { delay: Long ->
        val idx = index
        handler.postDelayed({
            if (index == idx)
                hide()
        }, delay)
    }
    // The first auto-hide is scheduled when this function runs, before any view has the click
    // listener.
    autoHide(4000)
    return { v ->
        v.setOnClickListener {
            // Hidden case: a quick 250 ms fade-in, then a longer 6 s timeout before the next
            // automatic hide.
            if (hidden) {
                animator.cancel()
                animator.duration = 250
                animator.setFloatValues(views[0].alpha, 1f)
                animator.start()
                hidden = false
                index++
                autoHide(6000)
            } else {
                // Visible case: hides at once. The index bump stops any pending auto-hide from
                // firing again later.
                hide()
                index++
            }
        }
    }
}

/**
 * The same detail view instance goes into every FlowData, so only the comment flow changes when
 * the video id changes.
 */
fun sidebar(videoIdSignal: Signal<Long>, videoSignal: Signal<VideoResponse>): View = with (App) {
    val flowLayout = LinearListLayout(dp(8f))
    val flowView = FlowView<Holder>(flowLayout).apply {
        layout = flowLayout
    }
    val detail = detailView(
        videoIdSignal,
        videoSignal,
        Color.rgb(212, 213, 217)
    )
    videoIdSignal.subscribe ({
        val flow = model.event.comments(it, ResourceType.Video)
        // The model may hand back a flow that already has content. In that case it is reused, and
        // update() is called only when the flow is empty.
        if (flow.content.isEmpty()) {
            flow.update()
        }
        flowView.flow = flow
        flowView.data = FlowData(
            flow,
            darkCommentRenderer(it, ResourceType.Video),
            flowView,
            detail
        )
    })
    // The with(App) block returns this LinearLayout, which becomes the function's result.
    LinearLayout(App.context).apply {
        setBackgroundColor(Color.rgb(34, 35, 38))
        setPadding(dp(8f), dp(2f), dp(8f), 0)
        v(flowView)
    }
}

private fun videoTags(videoSignal: Signal<VideoResponse>): FlowLayout = with (App) {
    FlowLayout(7f).apply {
        // Each emission clears the layout and rebuilds one "#"-prefixed link-colored label per
        // tag. A video with no tags leaves the layout empty.
        videoSignal.subscribe ({
            removeAllViews()
            for (t in it.tags) {
                val tag = TextView(App.context)
                tag.text = "#$t"
                addView(tag)
                tag.setTextColor(linkColor)
                tag.setFontSize(14f)
            }
        })
    }
}

/**
 * A signed-out user passes the star check and gets the login dialog. A signed-in user can nominate
 * only while starRefresh holds fewer entries than maxStars. Example: maxStars 3 and three entries
 * show the out-of-stars dialog.
 */
fun nominate(videoId: Long) {
    with (App) {
        val session = model.auth.currentSession
        if (session == null || session.me.starRefresh.size < session.me.maxStars) {
            if (model.auth.currentSession == null) {
                loginDialog(0)
            } else {
                model.event.nominate(videoId, ResourceType.Video, true)
            }
        } else {
            // If there is no activity, nothing is shown.
            activity?.let {
                with(AlertDialog.Builder(it)) {
                    setTitle(R.string.nominate_title)
                    setMessage(R.string.nominate_out_of_stars)
                    setNeutralButton("Ok", null)
                    show()
                }
            }
        }
    }
}

/**
 * Lays out the detail section from top to bottom: stats bar, published text, nominate row, title,
 * description, tags, location, view count and comment header, with dividers between groups.
 */
private fun detailView(
    videoIdSignal: Signal<Long>,
    videoSignal: Signal<VideoResponse>,
    textColor: Int
): LinearLayout = with (App) {
    LinearLayout(App.context).apply {
        orientation = LinearLayout.VERTICAL
        v(statsTopBar(then(videoSignal, VideoUserSignal), textColor, true), -1, -2)

        val published = TextView(App.context)
        subscribeWeak(map(videoSignal, VideoPublishedText), published, TextBinder)
        addView(published, linearLayoutParams(-2, -2, dp(0f), dp(0f), dp(8f), dp(12f)))
        published.setTextColor(textColor)

        v(divider(), -1, dp(1f), top = 14f, bottom = 14f)

        val nominateRow = LinearLayout(App.context)
        addView(nominateRow)
        val starSize = dp(28f)
        val star = ImageView(App.context)
        star.setImageResource(R.drawable.icon_star)
        nominateRow.addView(star, linearLayoutParams(starSize, starSize, dp(0f), dp(0f), dp(0f), dp(0f)))
        star.setColorFilter(Color.WHITE)
        // White means the video can still be nominated. Gold marks a video that is already
        // nominated or is an inspiration.
        videoSignal.subscribe {
            star.setColorFilter(
                if (!it.isInspiration && !it.nominated) Color.WHITE
                else goldColor
            )
        }
        val nominateLabel = TextView(App.context)
        // The label stays empty until the first video value arrives.
        nominateLabel.text = ""
        nominateRow.addView(nominateLabel, linearLayoutParams(-2, -1, dp(8f), dp(0f), dp(0f), dp(0f)))
        nominateLabel.gravity = Gravity.CENTER_VERTICAL
        videoSignal.subscribe {
            // Inspiration takes priority over nominated when both flags are set.
            nominateLabel.setText(if (it.isInspiration)
                R.string.is_inspiration
            else if (it.nominated)
                R.string.nominated
            else
                R.string.nominate)
            nominateLabel.setTextColor(if (!it.isInspiration && !it.nominated)
                Color.WHITE
            else
                goldColor)
        }
        // The listener is replaced on every emission. Clearing it makes the row untappable once
        // the video is nominated or is an inspiration.
        videoSignal.subscribe {
            if (!it.isInspiration && !it.nominated) {
                val videoId = it.id
                nominateRow.setOnClickListener(VideoNominateClick(videoId))
            } else {
                nominateRow.setOnClickListener(null)
            }
        }

        v(divider(), -1, dp(1f), top = 14f, bottom = 14f)

        val title = TextView(App.context)
        subscribeWeak(map(videoSignal, VideoTitleText), title, TextBinder)
        addView(title, linearLayoutParams(-2, -2, dp(0f), dp(0f), dp(0f), dp(10f)))
        title.setTextColor(textColor)
        title.setFontSize(18f)

        val description = TextView(App.context)
        subscribeWeak(map(videoSignal, VideoDescriptionText), description, TextBinder)
        addView(description)
        description.setTextColor(textColor)
        description.setLineSpacing(0f, 1.2f)

        v(videoTags(videoSignal))

        val locationRow = LinearLayout(App.context)
        addView(locationRow, linearLayoutParams(-1, -2, dp(0f), dp(0f), dp(12f), dp(0f)))
        val flag = ImageView(App.context)
        subscribeWeak(map(videoSignal, VideoCountryFlag), flag, ImageResourceBinder)
        locationRow.v(flag, dp(28f), dp(28f))
        val locationText = TextView(App.context)
        subscribeWeak(map(videoSignal, VideoLocationText), locationText, TextBinder)
        locationRow.addView(locationText, linearLayoutParams(-2, -1, dp(8f), dp(0f), dp(0f), dp(0f)))
        locationText.setTextColor(textColor)
        locationText.gravity = Gravity.CENTER_VERTICAL
        locationText.setFontSize(12f)

        val viewsRow = LinearLayout(App.context)
        addView(viewsRow, linearLayoutParams(-1, -2, dp(0f), dp(0f), dp(12f), dp(0f)))
        val viewsIcon = ImageView(App.context)
        viewsIcon.setImageResource(R.drawable.icon_views)
        viewsRow.addView(viewsIcon, linearLayoutParams(dp(22f), dp(22f), dp(0f), dp(0f), dp(0f), dp(0f)))
        viewsIcon.setColorFilter(Color.WHITE)
        val viewCount = TextView(App.context)
        subscribeWeak(map(videoSignal, VideoViewsText), viewCount, TextBinder)
        viewsRow.addView(viewCount, linearLayoutParams(-2, -1, dp(6f), dp(0f), dp(0f), dp(0f)))
        viewCount.setTextColor(textColor)
        viewCount.gravity = Gravity.CENTER_VERTICAL
        viewCount.setFontSize(11f)

        v(divider(), -1, dp(1f), top = 14f, bottom = 14f)

        v(commentHeader(videoIdSignal, null, ResourceType.Video, false), -1, -2, bottom = 4f)
    }
}

/**
 * Bottom overlay bar: action buttons centered at barHeight, over a gradient running from black at
 * alpha 150 of 255 (about 59%) at the bottom to transparent at the top.
 */
fun detailBottomBar(
    videoSignal: Signal<VideoResponse>,
    showFullScreenImage: (Long) -> Unit
): FrameLayout = with(App) {
    FrameLayout(App.context).apply {
        val spacing = dp(10f)
        setPadding(spacing, spacing, spacing, spacing)
        setBackgroundDrawable(GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Color.argb(150,0,0,0), 0)))
        v(ActionButtons(videoSignal, ResourceType.Video, -1, showFullScreenImage), ViewGroup.LayoutParams.WRAP_CONTENT, dp(barHeight), Gravity.CENTER)
    }
}

/**
 * Top overlay bar with close on the left and delete, edit and info on the right, over a gradient
 * that fades downward.
 */
fun detailTopBar(
    videoSignal: Signal<VideoResponse>,
    drawerLayoutRef: WeakReference<DrawerLayout>
): FrameLayout = with (App) {
    FrameLayout(App.context).apply {
        val spacing = dp(10f)
        setPadding(spacing, spacing, spacing, spacing)
        val iconWidth = dp(50f)
        val iconPadding = dp(8f)
        setBackgroundDrawable(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(150,0,0,0), 0)))

        val close = iconButton(Icons.close)
        addView(close, frameLayoutParams(iconWidth, iconWidth, Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
        close.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
        close.alpha = 1f
        close.setOnClickListener {
            popLayer()
        }

        val actions = LinearLayout(App.context)
        addView(actions, frameLayoutParams(-2, -2, Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))

        // Delete and edit start hidden and stay that way until a video emission shows that the
        // current user owns the video.
        val delete = iconButton(Icons.bin)
        actions.addView(delete, linearLayoutParams(iconWidth, iconWidth, dp(0f), dp(0f), dp(0f), dp(0f)))
        // Delete and edit use the 10 dp outer spacing as their inner padding, while close and info
        // use 8 dp.
        delete.setPadding(spacing, spacing, spacing, spacing)
        delete.alpha = 1f
        delete.visibility = View.GONE

        val edit = iconButton(Icons.edit)
        actions.addView(edit, linearLayoutParams(iconWidth, iconWidth, dp(0f), dp(0f), dp(0f), dp(0f)))
        edit.setPadding(spacing, spacing, spacing, spacing)
        edit.alpha = 1f
        edit.visibility = View.GONE

        val info = iconButton(Icons.info)
        actions.addView(info, linearLayoutParams(iconWidth, iconWidth, dp(0f), dp(0f), dp(0f), dp(0f)))
        info.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
        info.alpha = 1f
        info.setOnClickListener {
            // The drawer is held through a WeakReference. If it has been collected, the tap does
            // nothing.
            drawerLayoutRef.get()?.openDrawer(Gravity.END)
        }

        // Visibility and listeners are set together on every emission, so when the owner changes,
        // buttons that are not shown also lose their handlers.
        videoSignal.subscribe {
            val videoId = it.id
            if (model.me.isMe(it.user)) {
                delete.visibility = View.VISIBLE
                delete.setOnClickListener(VideoDeleteClick(videoId))
                edit.visibility = View.VISIBLE
                edit.setOnClickListener(VideoEditClick(videoId))
            } else {
                delete.visibility = View.GONE
                delete.setOnClickListener(null)
                edit.visibility = View.GONE
                edit.setOnClickListener(null)
            }
        }
    }
}

/**
 * Asks for confirmation before deleting. It does nothing when no activity is attached.
 */
fun deleteVideoDialog(videoId: Long, pop: Boolean) {
    App.activity?.let { activity ->
        with(AlertDialog.Builder(activity)) {
            setTitle(R.string.confirm_delete_video)
            // The delete call comes first, then the dialog is dismissed. When pop is true, popPage
            // runs right after the delete call returns.
            setPositiveButton(R.string.yes) { dialog, _ ->
                App.model.resource.delete(videoId, ResourceType.Video, VideoDeletedToast)
                dialog.dismiss()
                if (pop)
                    popPage()
            }
            setNegativeButton(R.string.no, VideoDeleteCancelClick)
            show()
        }
    }
}
