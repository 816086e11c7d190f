/*
 * Renders one notification row as a view group: an avatar on the left, a stack of name, message
 * and elapsed-time labels beside it, and an optional 48dp preview on the right. A subscription to
 * the notification signal refills the labels, looks up the sender and the target resource in the
 * model's caches, and then either rebuilds or refreshes the preview. onMeasure sizes the labels to
 * the width left between avatar and preview. onLayout stacks them, relying on the fixed sizes the
 * avatar and preview were given when they were added.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.NotificationResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.model.getElementType
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.UserPage
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.timeSince
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.view.FollowButton
import com.fenvoto.youpicandroid.view.ImageContainer
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.TextField

class NotificationNode(notification: Signal<NotificationResponse>) : ViewGroup(App.context) {
    private val avatar: NotificationAvatar
    private val name: TextField
    private val text: TextView
    private val timeSince: TextField
    /**
     * Holds the last sender found in the cache; it is only updated when a sender is found and is
     * never set back to null here.
     */
    private val userResponse = Signal<UserResponse?>()
    /**
     * Source for the current preview; a fresh signal replaces it each time the preview is rebuilt,
     * and it is updated in place while the resource type stays the same.
     */
    private var resourceResponse = Signal<Any?>()
    private var preview: View? = null
    /**
     * Type the current preview was built for, compared with each incoming notification to choose
     * between rebuilding and updating; it is reset to null whenever the preview is torn down.
     */
    private var resourceType: ResourceType? = null

    init {
        avatar = NotificationAvatar().also {
            addView(it)
            // The avatar is measured once, here, at 64dp square; onMeasure and onLayout only read
            // this size, and it sets the minimum row height.
            it.measure(exactMeasure(dp(64f)), exactMeasure(dp(64f)))
        }

        name = TextField().also {
            it.text = ""
            addView(it)
            it.color = Color.BLACK
            it.fontSize = 15f
        }

        text = TextView(App.context).also {
            it.text = ""
            addView(it)
            it.setTextColor(Color.GRAY)
            it.setFontSize(13f)
        }

        timeSince = TextField().also {
            it.text = ""
            addView(it)
            it.color = Color.GRAY
            it.fontSize = 11f
        }

        // Every new notification value reruns this block, so each step must both set and undo
        // state, as the avatar click listener and the name visibility do.
        notification.subscribeWeak(this) { n ->
            text.text = n.getText(n.toType)

            timeSince.text = timeSince(n.created)

            // The sender resolves to null when the notification has no user id, when the cache has
            // no entry for it, or when the entry's get() returns null; in every such case the name
            // is hidden.
            val user = n.user?.let { App.model.resource.userCache[it]?.get() }
            if (user == null) {
                avatar.setOnClickListener(null)
                if (name.visibility != View.GONE) name.visibility = View.GONE
            }
            else {
                avatar.setOnClickListener { pushPage(UserPage.withId(user.id)) }
                if (name.visibility != View.VISIBLE) name.visibility = View.VISIBLE
                name.text = user.displayName ?: user.name ?: ""
                userResponse.update(user)
            }

            avatar.update(user, n)

            // For a User target the preview shows that same sender, so the user cache is consulted
            // again; any other type goes through the generic cache keyed by toId and its element
            // type, and a null toType gives no resource.
            val resource = when {
                n.toType == ResourceType.User -> n.user?.let { App.model.resource.userCache[it]?.get() }
                else -> n.toType?.let { App.model.resource.cached(n.toId, getElementType(it)) }?.get()
            }

            // A changed type or a missing resource tears down the preview and, if a resource
            // exists, builds a new one; only the same type with a resource found keeps the preview
            // and pushes the new value into its signal. Example: Image then Image updates in
            // place, while Image then Video rebuilds.
            if (n.toType != resourceType || resource == null) {
                preview?.let {
                    removeView(it)
                    preview = null
                }
                resourceType = null

                if (resource != null) {
                    resourceResponse = Signal(resource)
                    resourceType = n.toType

                    // Only User, Image and Video get a preview, each mapping the signal's value to
                    // the class for its type; for other types resourceType is still recorded but
                    // no view is added.
                    preview = when (n.toType) {
                        ResourceType.User -> FollowButton(Color.DKGRAY).also {
                            it.subscribeTo(resourceResponse.map { user -> user as UserResponse })
                        }
                        ResourceType.Image -> ImageView(ImageSize.small, fixedAspect = 1f, fill = true).also {
                            it.subscribeTo(resourceResponse.map { image -> image as ImageResponse })
                        }
                        ResourceType.Video -> ImageContainer(1f, true).also {
                            it.subscribeTo(resourceResponse.map { video ->
                                (video as VideoResponse).cover?.formatUrl(ImageSize.small) ?: ""
                            })
                        }
                        else -> null
                    }?.also {
                        addView(it)
                        // Preview is measured once at 48dp square, and onMeasure subtracts this
                        // width from the label space.
                        it.measure(exactMeasure(dp(48f)), exactMeasure(dp(48f)))
                    }
                }
            }
            else {
                resourceResponse.update(resource)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val preferredSpacing = dp(8f)
        val spacing = preferredSpacing / 2
        val doubleSpacing = 2 * preferredSpacing

        // At a density where dp(8f) is 8, spacing is 4 and doubleSpacing 16; a 360 px row with a
        // 64 px avatar and a 48 px preview gives messageWidth 232, leaving 228 px for each label.
        // Without a preview the 48 is not subtracted.
        val messageWidth = width - doubleSpacing - avatar.measuredWidth - (preview?.measuredWidth ?: 0)
        val availableSpace = messageWidth - spacing

        timeSince.measure(atMostMeasure(availableSpace), unspecifiedMeasure())
        text.measure(atMostMeasure(availableSpace), unspecifiedMeasure())
        name.measure(atMostMeasure(availableSpace), unspecifiedMeasure())

        // Height is the three labels plus padding, but never less than the avatar's height.
        setMeasuredDimension(
            width,
            maxOf(
                timeSince.measuredHeight + text.measuredHeight + name.measuredHeight + doubleSpacing + 2 * spacing,
                avatar.measuredHeight
            )
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val preferredSpacing = dp(8f)
        val preferredTopSpacing = dp(7f)
        val spacing = preferredSpacing / 2

        // The avatar sits at the top-left, and every label starts one half-spacing to its right.
        avatar.layout(0, 0, avatar.measuredWidth, avatar.measuredHeight)

        val messageStart = avatar.measuredWidth + spacing

        // The preview is right-aligned with an 8dp inset and centred on the avatar's vertical
        // midpoint rather than the row's.
        preview?.let {
            if (it.visibility == View.VISIBLE) {
                val endEdge = right - left - preferredSpacing
                val centerY = avatar.measuredHeight / 2
                val halfHeight = it.measuredHeight / 2
                it.layout(endEdge - it.measuredWidth, centerY - halfHeight, endEdge, centerY + halfHeight)
            }
        }

        // Offset of the message below the name: a half-spacing plus the name height when the name
        // is shown, else 0, so the message moves up into the name's slot. Example at dp 1 px with
        // a 20 px name: message top is 7 + 4 + 20 = 31.
        val timeTop = if (name.visibility == View.VISIBLE) spacing + name.measuredHeight else 0
        val textTop = preferredTopSpacing + timeTop
        // The elapsed time goes one half-spacing below the message.
        val endTop = textTop + text.measuredHeight + spacing

        name.layout(
            messageStart,
            preferredTopSpacing,
            messageStart + name.measuredWidth,
            preferredTopSpacing + name.measuredHeight
        )
        text.layout(
            messageStart, textTop,
            messageStart + text.measuredWidth,
            textTop + text.measuredHeight
        )
        timeSince.layout(
            messageStart,
            endTop,
            messageStart + timeSince.measuredWidth,
            endTop + timeSince.measuredHeight
        )
    }
}
