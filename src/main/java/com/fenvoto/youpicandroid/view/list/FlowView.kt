package com.fenvoto.youpicandroid.view.list

import android.graphics.Color
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.iconButton

internal fun errorView(): TextView {
    return TextView(App.context).also {
        it.text = "An error occurred"
        it.setFontSize(16f)
    }
}

internal fun endView(): TextField {
    return iconButton(Icons.logoMini, Color.GRAY)
}
