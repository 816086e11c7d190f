/*
 * Builds a white page with a back title bar over a WebView that fills the rest of the space and
 * loads url as soon as it is built.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.v

fun staticWebPage(@StringRes title: Int, url: String): View = LinearLayout(App.context).apply {
    orientation = LinearLayout.VERTICAL
    setBackgroundColor(Color.WHITE)
    v(backTitleBar(title), MATCH_PARENT)
    v(WebView(App.context), MATCH_PARENT, MATCH_PARENT) { loadUrl(url) }
}
