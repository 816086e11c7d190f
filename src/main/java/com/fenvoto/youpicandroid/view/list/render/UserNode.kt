/*
 * Builds a user tile with a square avatar, a centered row holding the name and an optional premium
 * crown, and a follow button below. The user signal updates all the children. onMeasure sizes only
 * the avatar and the name. The crown and the follow button keep the sizes measured once in init.
 * onLayout then stacks the three rows from the top and centers each one horizontally.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.FollowButton
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.UserAvatarLarge
import com.fenvoto.youpicandroid.view.premiumCrown
import com.fenvoto.youpicandroid.view.updatePremiumCrown

internal class UserNode(signal: Signal<UserResponse>) : ViewGroup(App.context) {
    /**
     * Holds the id of the last user delivered by the signal, and stays 0 until the first emission.
     */
    var id: Long = 0L
        private set
    private val avatar: UserAvatarLarge = v(UserAvatarLarge(ImageSize.small, true))
    private val nameView = TextView(App.context).apply {
        text = ""
        addView(this)
        setTextColor(0xFF000000.toInt())
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
        setFontSize(15f)
        gravity = Gravity.RIGHT
    }
    private val premium: TextField = v(premiumCrown(null), dp(24f), dp(24f))
    private val follow: FollowButton = v(FollowButton(Color.GRAY))

    private var name: String? = ""

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val padding = dp(8f)
        // The avatar is square and loses three paddings on each side. If padding is 24 px and
        // width is 360, the avatar is 360 - 144 = 216 px each way.
        val size = exactMeasure(width - 6 * padding)
        // This reads the crown's width from the measure done in init, because this method never
        // measures the crown.
        val premiumWidth = if (premium.visibility != View.GONE) padding / 2 + premium.measuredWidth else 0
        avatar.measure(size, size)
        // The name is capped so that the name plus the crown fit within the width less one padding
        // on each side.
        nameView.measure(atMostMeasure(width - premiumWidth - 2 * padding), unspecifiedMeasure())
        // The height is taken straight from the spec size, since none of the child heights feed
        // into it.
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val padding = dp(8f)
        val w = r - l
        val top = padding + padding / 2

        // The avatar's height equals its width, w - 6 * padding, which matches the square spec
        // from onMeasure.
        val avatarBottom = top + (w - 6 * padding)
        avatar.layout(3 * padding, top, w - 3 * padding, avatarBottom)

        val nametop = avatarBottom + padding * 2

        // The name and the crown are centered together as one row
        val fullNameWidth = nameView.measuredWidth + if (premium.visibility != View.GONE) padding / 2 + premium.measuredWidth else 0
        // Example: w = 360, a 100 px name, padding 24 and a 72 px crown give 100 + 12 + 72 = 184,
        // so left = 180 - 92 = 88.
        val left = w / 2 - fullNameWidth / 2
        nameView.layout(left, nametop, left + nameView.measuredWidth, nametop + nameView.measuredHeight)

        if (premium.visibility != View.GONE) {
            val premiumLeft = left + nameView.measuredWidth + padding / 2
            // The crown takes the name's height, so it spans the same text row.
            premium.layout(premiumLeft, nametop, premiumLeft + premium.measuredWidth, nametop + nameView.measuredHeight)
        }

        val followTop = nametop + nameView.measuredHeight + padding * 2
        val followLeft = w / 2 - follow.measuredWidth / 2
        follow.layout(followLeft, followTop, followLeft + follow.measuredWidth, followTop + follow.measuredHeight)
    }

    init {
        // These two are measured only here, with unspecified specs, and onMeasure and onLayout
        // reuse these sizes afterwards.
        premium.measure(unspecifiedMeasure(), unspecifiedMeasure())
        follow.measure(unspecifiedMeasure(), unspecifiedMeasure())
        setBackgroundColor(baseBackground)

        // The handler reaches the view only through its node argument instead of capturing this,
        // in keeping with the weak subscription.
        signal.subscribeWeak(this) { node, user ->
            node.avatar.update(user)
            // When displayName is null, the plain name is shown.
            node.nameView.text = user.displayName ?: user.name
            node.premium.updatePremiumCrown(user)
            node.follow.update(user)
            node.id = user.id
            node.name = user.name
        }
    }
}
