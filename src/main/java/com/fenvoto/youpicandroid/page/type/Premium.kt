/*
 * Builds a centered feature tile: a frame holding a vertical box with an icon glyph above the
 * feature's description.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.view.PlanFeature
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.layout.VBox

fun featureView(feature:PlanFeature):FrameLayout = FrameLayout(App.context).apply {
    val box = VBox(8f)
    val params = frameLayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f))
    // The box is added without layout params when frameLayoutParams returns null.
    if (params == null) addView(box) else addView(box, params)
    val icon = TextField().apply { text = feature.icon }
    box.addView(icon, dp(66f), dp(66f))
    // The icon text is drawn in the icon font at size 40, centered in its 66 dp square.
    icon.apply {
        fontSize = 40f; font = iconFont; gravity = Gravity.CENTER
    }
    val desc = TextView(App.context).apply {
        text = feature.desc
    }
    box.addView(desc)
    desc.apply {
        setFontSize(16f)
        gravity = Gravity.CENTER
    }
}
