/*
 * Appends a light-green FrameLayout to the parent and places one TextView inside it that reads
 * "Tip: " followed by the element's content. Unlike the other element renderers, it neither checks
 * for blank content nor renders child elements.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.setFontSize

object TipBox: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {

        val bg = FrameLayout(App.context);
        view.addView(bg, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        val padding = dp(8f)
        bg.setBackgroundColor(Color.rgb(232, 246,239))
        // Asymmetric padding: 20dp on the left and bottom, 8dp on the top and right.
        bg.setPadding(dp(20f), padding, padding, dp(20f));

        // Blank content still yields a box reading just "Tip: ".
        val text = "Tip: "+element.content;

        val tv = TextView(App.context);
        tv.text = text;
        val lps = frameLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                dp(0f), dp(0f), dp(0f), dp(0f));
        // Falls back to FrameLayout's default child params when frameLayoutParams returns null.
        if (lps == null) bg.addView(tv) else bg.addView(tv, lps);
        tv.setFontSize(14f);
    }
}
