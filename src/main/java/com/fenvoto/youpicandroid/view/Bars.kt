/*
 * Builds the top bars of pages and dialogs as FrameLayouts: a back or close title bar with an
 * optional right-side view and bottom divider, and a dialog bar with text buttons on both sides.
 * The title bar's text follows a Signal through a weak subscription, so it updates while the bar
 * lives and does not keep it alive. The icon button factory is also used by other views for
 * single-glyph buttons.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.barBackground
import com.fenvoto.youpicandroid.style.barHeight
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.style.borderColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.divider
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.selectableItemBackground
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.v

/**
 * The icon string is drawn as text in iconFont, centered, so each icon is one glyph of that font.
 */
fun iconButton(icon: String, color: Int = Color.WHITE, textSize: Float = 24f) = TextField().apply {
    text = icon
    this.color = color
    font = iconFont
    fontSize = textSize
    gravity = Gravity.CENTER
}

/**
 * The string resource is resolved once into a fixed Signal.
 */
fun backTitleBar(@StringRes title: Int) = backTitleBar(Signal(string(title)))

// Bar with a back (or close) button, a title and an optional view on the right
fun backTitleBar(
    title: Signal<out String?>, onBack: (View) -> Unit = { popPage() }, icon: String = Icons.back,
    elevated: Boolean = true, shadow: Boolean = true, right: View? = null, rightMargin: Int = 0
) = FrameLayout(App.context).apply {
    setBackgroundColor(barBackground)
    minimumHeight = dp(barHeight)
    if (elevated) elevation = tdp(2f)
    // The back button is a square of barHeight on each side at the left, calling onBack, which
    // pops the page by default.
    v(iconButton(icon, Color.DKGRAY, 22f), dp(barHeight), dp(barHeight), Gravity.LEFT or Gravity.CENTER_VERTICAL) {
        setBackgroundDrawable(selectableItemBackground)
        onClick(onBack)
    }
    v(TextView(App.context), WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT or Gravity.CENTER_VERTICAL, barHeight, 0f, barHeight) {
        setFontSize(18f)
        setTextColor(Color.DKGRAY)
        setSingleLine()
        // A null title sets null text, which a TextView shows as empty.
        title.subscribeWeak(this) { view, text -> view.text = text }
    }
    // The optional right view is centered vertically at the right edge, with rightMargin as its
    // gap from that edge.
    right?.let { v(it, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT or Gravity.CENTER_VERTICAL, right = rightMargin)) }
    // A 1px divider along the bottom edge stands in for the shadow.
    if (shadow) v(divider(borderColor), MATCH_PARENT, 1, Gravity.BOTTOM)
}

// Bar of a page that is left with a cancel or a confirm action
fun dialogBar(title: String, left: String, right: String, leftClick: () -> Unit, rightClick: () -> Unit) =
    FrameLayout(App.context).apply {
        setBackgroundColor(barBackground)
        elevation = tdp(2f)
        // Both text buttons take the full bar height; the left one is gray for cancel and the
        // right one blue for confirm.
        v(barButton(left, Color.GRAY, leftClick), WRAP_CONTENT, dp(barHeight), Gravity.LEFT)
        v(TextView(App.context), WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER) {
            text = title
            setFontSize(18f)
            setTextColor(Color.DKGRAY)
        }
        v(barButton(right, blueColor, rightClick), WRAP_CONTENT, dp(barHeight), Gravity.RIGHT)
    }

/**
 * A bold text button with horizontal padding only, so its height comes from the bar.
 */
private fun barButton(text: String, color: Int, click: () -> Unit) = TextView(App.context).apply {
    this.text = text
    setFontSize(15f)
    setTextColor(color)
    typeface = Typeface.DEFAULT_BOLD
    gravity = Gravity.CENTER
    setPadding(dp(16f), 0, dp(16f), 0)
    setBackgroundDrawable(selectableItemBackground)
    setOnClickListener { click() }
}
