/*
 * Builds the white badge that shows an event count; values above 9, such as 12, read "9+", and
 * zero or negative counts hide it with GONE so layouts skip it.
 */
package com.fenvoto.youpicandroid.page

import android.graphics.Color
import android.view.Gravity
import android.view.View

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.view.TextField

fun eventCounter(signal: Signal<Int>) = TextField().apply {
    text = ""
    setBackgroundResource(R.drawable.event_counter)
    color = Color.WHITE
    fontSize = 11f
    gravity = Gravity.CENTER
    
    signal.subscribeWeak(this) {
        text = if (it > 9) "9+" else "$it"
        visibility = if (it > 0) View.VISIBLE else View.GONE
    }
}
