/*
 * A row holding an input bound to a private Signal and a send button. A tap trims the text and, if
 * any is left, disables the input and calls send, and the input stays disabled until send's
 * callback enables it again and clears the text.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.v

/**
 * Text input with a send button; send gets the text and a callback to run once the post is done
 */
class CommentHeader(
    heightPx: Int,
    hint: String,
    light: Boolean = true,
    send: (text: String, onCreated: () -> Unit) -> Unit
) : LinearLayout(App.context) {
    private val text = Signal("")

    init {
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = heightPx
        // A width of 0 with weight 1 lets the input fill all space beside the button.
        val input = v(editText(text, hint), LayoutParams(0, WRAP_CONTENT, 1f)) {
            setTextColor(if (light) Color.BLACK else Color.WHITE)
            setHintTextColor(Color.GRAY)
            setFontSize(14f)
        }
        v(iconButton(Icons.send, if (light) blueColor else Color.WHITE, 22f), heightPx, heightPx).onClick {
            // Text of only spaces trims to "" and sends nothing.
            val value = text.value.trim()
            // The disabled input doubles as an in-flight flag, so taps during a post are ignored;
            // if send never calls back, it stays disabled.
            if (value.isNotEmpty() && input.isEnabled) {
                input.isEnabled = false
                send(value) {
                    input.isEnabled = true
                    text.update("")
                }
            }
        }
    }
}
