/*
 * Shows a notification's user avatar with a small badge in its bottom-right corner that marks the
 * kind of event. update fills both children: it hands the user to the avatar and picks the badge
 * icon and colour from the event type. onMeasure makes the avatar a square 16dp narrower than the
 * given width and the badge a 20dp square. onLayout then places the avatar 8dp in from the top
 * left and the badge 4dp in from the bottom right.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.NotificationResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.style.favColor
import com.fenvoto.youpicandroid.style.goldColor
import com.fenvoto.youpicandroid.style.repicColor
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.UserAvatar

// The avatar of a notification's user, with the icon of the event in its corner
class NotificationAvatar : ViewGroup(App.context) {
    private val avatar = v(UserAvatar(null, ImageSize.small, false))
    private val badge = v(TextField()) {
        font = iconFont
        fontSize = 11f
        color = Color.WHITE
        gravity = Gravity.CENTER
    }

    fun update(user: UserResponse?, notification: NotificationResponse) {
        avatar.update(user)
        // A Share aimed at a User counts as a follow, and any other Share counts as a repic. An
        // event type not listed yields a null icon and colour 0, which hides the badge below.
        val (icon, color) = when (notification.eventType) {
            "Like" -> Icons.notiFav to favColor
            "Share" -> if (notification.toType == ResourceType.User) Icons.notiFollow to blueColor else Icons.notiRepic to repicColor
            "Comment", "ReplyComment", "Feedback" -> Icons.notiComment to blueColor
            "Inspiration", "Cover", "Nomination" -> Icons.notiInsp to goldColor
            else -> null to 0
        }
        badge.visibility = if (icon == null) View.GONE else View.VISIBLE
        // Clears the text when there is no icon, so a repeated update call does not leave an
        // earlier event's icon behind.
        badge.text = icon ?: ""
        badge.setBackgroundDrawable(BorderBackground(color, 0f, 10f))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(widthMeasureSpec)
        // The avatar gets the width less 16dp, which leaves the 8dp padding on each side, and is
        // square; for a 56dp width it is 40dp.
        avatar.measure(exactMeasure(size - dp(16f)), exactMeasure(size - dp(16f)))
        badge.measure(exactMeasure(dp(20f)), exactMeasure(dp(20f)))
        // The view's own height is the height spec's size whatever its mode, so an UNSPECIFIED
        // spec of size 0 gives a height of 0.
        setMeasuredDimension(size, MeasureSpec.getSize(heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val padding = dp(8f)
        avatar.layout(padding, padding, padding + avatar.measuredWidth, padding + avatar.measuredHeight)
        // Coordinates are relative to this view, hence r - l and b - t. The badge's bottom-right
        // corner sits 4dp inside this view's corner, so on a 56dp square the badge spans 32dp to
        // 52dp on both axes.
        val x = r - l - dp(4f)
        val y = b - t - dp(4f)
        badge.layout(x - badge.measuredWidth, y - badge.measuredHeight, x, y)
    }
}
