/*
 * Shows the forgot-password screen: a back title bar, an email field bound to the email signal,
 * and a reset button, stacked with 16dp gaps. The button click and the keyboard's Go action both
 * run performReset, which checks the current text, hides the keyboard and asks the auth model for
 * a reset email. The listener gets loading state around that request, and is told the flow is
 * finished on success or when the back action is pressed.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.text.InputType
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.EditTextField
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.clearKeyboard
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v

// Email field, request password reset button
internal class PasswordArea(val listener: LoginHandler): ViewGroup(App.context) {
    private val email = Signal<String>("")

    private val title = v(backTitleBar(Signal("Forgot password"), {
        listener.onForgotFinish()
    }))
    private val emailField: EditTextField = editText(email, "Email").also { addView(it) }.apply {
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        setFontSize(14f)
        imeOptions = EditorInfo.IME_ACTION_GO
        // Only the Go action starts a reset and is reported as handled; any other action returns
        // false so the editor handles it as usual.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                performReset()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    private val button: FrameLayout = borderButton(Signal("Reset password"),
            backgroundColor = Color.WHITE,
            textColor = blueColor,
            textSize = 15f,
            minWidth = 0f).also { addView(it) }.apply {
            setOnClickListener { performReset() }
    }

    /**
     * Height stacks title, field and button with a padding after each; e.g. with title 56, field
     * 48, button 40 and padding 16 px the view is 56+16+48+16+40+16 = 192 px tall.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val padding = 16f.dp
        val width = MeasureSpec.getSize(widthMeasureSpec)
        title.measure(exactMeasure(width), unspecifiedMeasure())
        emailField.measure(exactMeasure(width - padding * 2), unspecifiedMeasure())
        button.measure(atMostMeasure(width), unspecifiedMeasure())

        setMeasuredDimension(width,
                title.measuredHeight + padding
                        + emailField.measuredHeight + padding
                        + button.measuredHeight + padding)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val padding = 16f.dp
        val width = r - l
        title.layout(0, 0, width, title.measuredHeight)
        emailField.layout(padding, title.measuredHeight + padding, width - padding,
                title.measuredHeight + padding + emailField.measuredHeight)
        // The button is right-aligned inside the padding and starts one padding below the field;
        // in that example it spans 136 to 176, leaving the last 16 px empty.
        button.layout(width - padding - button.measuredWidth, title.measuredHeight + padding * 2 + emailField.measuredHeight,
                width - padding, title.measuredHeight + padding * 2 + emailField.measuredHeight + button.measuredHeight)
    }

    // Call api

    private fun performReset() {
        // Nothing is sent unless checkInputs accepts the email.
        if (checkInputs(email.value)) {

            emailField.clearFocus()
            windowToken.clearKeyboard()

            // Loading is turned off in the callback whatever the outcome; the toast and closing
            // the flow happen only when success is true.
            listener.onLoad(true)
            App.model.auth.requestPasswordReset(email.value,
                    localLogin(string(R.string.signup_busy), { success ->
                        listener.onLoad(false)
                        if (success) {
                            "We have sent you an email with instructions on changing your password.".toast(true)
                            listener.onForgotFinish()
                        }
                    }))
        }
    }
}
