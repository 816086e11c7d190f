/*
 * A fixed-height header that shows a user's avatar, a tappable name, an optional premium crown, an
 * optional description and a relative time. The constructor creates and adds every child, and
 * update later fills them from a UserResponse and a date. onMeasure gives each text its natural
 * width and caps its height at the header height. onLayout then places the children in one row
 * beside the avatar, with the time pinned to the bottom.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.UserPage
import com.fenvoto.youpicandroid.style.linkColor
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.timeSince
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import java.util.Date

class FeedHeader(descriptionText: String?) : ViewGroup(App.context) {
    /**
     * Stays 0 until update runs, so name taps do nothing before then.
     */
    private var userId: Long = 0
    private val avatar: UserAvatar = v(UserAvatar(null, size = ImageSize.tiny, clickable = true))
    private val userName: TextField = TextField().also { field ->
        field.text = ""
        addView(field)
        field.fontSize = 14f
        field.color = linkColor
        field.setOnClickListener {
            if (userId > 0) {
                pushPage(UserPage.withId(userId))
            }
        }
    }
    private val crown: TextField = premiumCrown(null).also { field ->
        addView(field)
        field.fontSize = 12f
    }
    /**
     * Created only when the constructor receives text; update never changes it.
     */
    val description: TextField? = if (descriptionText == null) null else TextField().also { field ->
        field.text = descriptionText
        addView(field)
        field.fontSize = 14f
        field.color = Color.DKGRAY
    }
    private val ago: TextField = TextField().also { field ->
        field.text = ""
        addView(field)
        field.fontSize = 12f
        field.color = Color.LTGRAY
    }

    fun update(response: UserResponse, date: Date?) {
        userId = response.id
        avatar.update(response)
        // Always assigned, so text from a previous user never remains.
        userName.text = response.displayName ?: response.name ?: ""
        ago.text = timeSince(date)
        crown.updatePremiumCrown(response)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val w = r - l
        val h = b - t
        val sep = dp(1f)
        val pad = dp(8f)
        val sepPad = dp(6f)
        val doublePad = pad + sep
        val avatarRight = pad + avatar.measuredWidth
        val nameMargin = avatarRight + pad
        // A hidden crown still reserves half of sepPad (3dp) before the description.
        val crownW = if (crown.visibility != View.GONE) crownSize + sep else sepPad / 2
        val descriptionW = if (description == null) 0 else sepPad + sep + description.measuredWidth
        // The name's right edge is the smaller of its natural end and the space left after the
        // description and crown. Example at 1px per dp: w=360, nameMargin=52, crownW=29,
        // descriptionW=57, name width 300 gives min(274, 352)=274, so a long name is cut short
        // rather than pushing the description off the edge.
        val rightMargin = minOf(w - (descriptionW + crownW), nameMargin + userName.measuredWidth)
        val crownCenterY = pad + (userName.measuredHeight / 2)
        val descriptionMargin = rightMargin + crownW + sep
        val textTop = doublePad + sep

        // Reusing avatarRight as the bottom keeps the avatar square, because its top inset equals
        // its left inset.
        avatar.layout(pad, pad, avatarRight, avatarRight)
        // The time is bottom-aligned, doublePad (9dp) above the lower edge.
        ago.layout(nameMargin, h - doublePad - ago.measuredHeight, nameMargin + ago.measuredWidth, h - doublePad)
        userName.layout(nameMargin, textTop, rightMargin, textTop + userName.measuredHeight)
        if (description != null) {
            description.layout(descriptionMargin, textTop, descriptionMargin + description.measuredWidth, textTop + description.measuredHeight)
        }
        if (crown.visibility != View.GONE) {
            // This centers the crown square on the name line; an 18px-high name gives 8 + 9 - 14 =
            // 3.
            val top = crownCenterY - (crownSize / 2)
            val left = nameMargin + userName.measuredWidth + sep
            crown.layout(left, top, left + crownSize, top + crownSize)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The avatar is measured at exactly 52 - 16 = 36dp, which leaves 8dp above and below it.
        val avatarSize = exactMeasure(headerHeight - dp(16f))
        avatar.measure(avatarSize, avatarSize)
        // An unspecified width exposes each text's full width, which onLayout needs for its
        // clipping arithmetic.
        ago.measure(unspecifiedMeasure(), atMostMeasure(headerHeight))
        userName.measure(unspecifiedMeasure(), atMostMeasure(headerHeight))
        description?.measure(unspecifiedMeasure(), atMostMeasure(headerHeight))
        if (crown.visibility != View.GONE) {
            crown.measure(exactMeasure(crownSize), exactMeasure(crownSize))
        }
        // The header takes whatever width the parent offers, and its height is always
        // headerHeight.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), headerHeight)
    }
}
