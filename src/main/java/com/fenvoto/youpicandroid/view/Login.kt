/*
 * Builds the login dialog with its Join and Sign in forms, and turns auth results into toasts and
 * handler callbacks. loginDialog places a LoginView in a Dialog with no title. Each LoginArea form
 * checks its fields, calls App.model.auth and handles the result through localLogin. The social
 * rows below the form call the Facebook, Google or Twitter login through socialLogin, which keeps
 * a progress dialog open until the reply. Both paths report back through LoginHandler, and
 * onSession is called only on success.
 */
package com.fenvoto.youpicandroid.view

import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.FacebookError
import com.fenvoto.youpicandroid.model.GoogleError
import com.fenvoto.youpicandroid.model.Session
import com.fenvoto.youpicandroid.model.TwitterError
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.style.fbColor
import com.fenvoto.youpicandroid.style.googleColor
import com.fenvoto.youpicandroid.style.linkColor
import com.fenvoto.youpicandroid.style.twitterColor
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.clearKeyboard
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.fontSize
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.selectableItemBackground
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.tryDismiss
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft

/**
 * Does nothing when no activity is current. tab picks the starting page of LoginView, 0 for Join
 * and 1 for Sign in. The dismiss lambda becomes LoginView's onLogin, so a successful session
 * closes this dialog.
 */
fun loginDialog(tab: Int = 0) {
    val activity = App.activity ?: return
    val dialog = Dialog(activity)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(LoginView(tab, { dialog.tryDismiss() }))
    dialog.show()
}

/**
 * Stops at the first blank value, including strings of only whitespace, and shows a single toast
 * for it. With no arguments it returns true. Example: ("bob", " ") toasts and returns false.
 */
fun checkInputs(vararg inputs: String): Boolean {
    for (input in inputs) {
        if (input.isBlank()) {
            toast(string(R.string.signin_enter_data))
            return false
        }
    }
    return true
}

/**
 * Three rows under an OrLine that differ only in icon, colour, label and provider, and each whole
 * row is the click target. A click starts that provider's login and forwards success to
 * listener.onSession.
 */
private fun socialButtons(listener: LoginHandler) = VBox(8f, align = alignLeft).apply {
    v(OrLine())
    v(HBox(16f, 6f).apply {
        layoutParams = layoutParams(MATCH_PARENT, WRAP_CONTENT)
        setBackgroundDrawable(selectableItemBackground)
        v(ImageView(App.context).apply {
            setImageResource(R.drawable.icon_facebook)
            setColorFilter(fbColor)
        }, dp(20f), dp(20f))
        v(TextView(App.context).apply {
            setText(R.string.signin_facebook)
            setTextColor(fbColor)
            fontSize = 14f
            gravity = Gravity.CENTER_VERTICAL
        }, WRAP_CONTENT, dp(20f))
        setOnClickListener {
            App.model.facebook.login(socialLogin(string(R.string.signin_facebook_busy), { listener.onSession() }))
        }
    })
    v(HBox(16f, 6f).apply {
        layoutParams = layoutParams(MATCH_PARENT, WRAP_CONTENT)
        setBackgroundDrawable(selectableItemBackground)
        v(ImageView(App.context).apply {
            setImageResource(R.drawable.icon_google)
            setColorFilter(googleColor)
        }, dp(20f), dp(20f))
        v(TextView(App.context).apply {
            setText(R.string.signin_google)
            setTextColor(googleColor)
            fontSize = 14f
            gravity = Gravity.CENTER_VERTICAL
        }, WRAP_CONTENT, dp(20f))
        setOnClickListener {
            App.model.google.login(socialLogin(string(R.string.signin_google_busy), { listener.onSession() }))
        }
    })
    v(HBox(16f, 6f).apply {
        layoutParams = layoutParams(MATCH_PARENT, WRAP_CONTENT)
        setBackgroundDrawable(selectableItemBackground)
        v(ImageView(App.context).apply {
            setImageResource(R.drawable.icon_twitter)
            setColorFilter(twitterColor)
        }, dp(20f), dp(20f))
        v(TextView(App.context).apply {
            setText(R.string.signin_twitter)
            setTextColor(twitterColor)
            fontSize = 14f
            gravity = Gravity.CENTER_VERTICAL
        }, WRAP_CONTENT, dp(20f))
        setOnClickListener {
            App.model.twitter.login(socialLogin(string(R.string.signin_twitter_busy), { listener.onSession() }))
        }
    })
}

/**
 * Builds the callback given to the auth calls. An error is matched on its exact message text, and
 * an unknown or null message falls back to the generic error. user_not_found reuses the
 * wrong-password text. onLogin gets false before the toast, or true when there is no error, and
 * the result value is ignored.
 */
internal fun localLogin(busyMessage: String, onLogin: (Boolean) -> Unit) = { _: Any?, error: Throwable? ->
    if (error != null) {
        val errorString = when (error.message) {
            "user_banned" -> "This account has been banned."
            "user_deleted" -> "This account has been deleted."
            "not_unique_username" -> string(R.string.signin_user_exists)
            "invalid_password" -> string(R.string.signin_invalid_password)
            "wrong_password" -> string(R.string.signin_wrong_password)
            "not_unique_email" -> string(R.string.signin_email_exists)
            "invalid_email" -> string(R.string.signin_email_invalid)
            "invalid_username" -> string(R.string.signin_invalid_username)
            "user_not_found" -> string(R.string.signin_wrong_password)
            "connection_error" -> string(R.string.signin_connection_error)
            else -> string(R.string.signin_error)
        }
        onLogin(false)
        toast(errorString, true)
    } else {
        onLogin(true)
    }
}

// Shows a progress dialog until the social login callback arrives
private fun socialLogin(busyMessage: String, onLogin: () -> Unit): (Session?, Throwable?) -> Unit {
    // Runs when socialLogin is called, which is at click time before the provider login starts.
    // The dialog uses busyMessage as its title and cannot be cancelled. With no current activity
    // no dialog appears, but the callback still works.
    val dialog = App.activity?.let { ProgressDialog.show(it, busyMessage, null, true, false) }
    return { _: Session?, error: Throwable? ->
        dialog?.tryDismiss()
        if (error != null) {
            // A provider error shows its own message when it has one, and any other throwable gets
            // the generic text.
            val errorString = when (error) {
                is GoogleError -> {
                    error.message ?: string(R.string.signin_error)
                }
                is FacebookError -> {
                    error.message ?: string(R.string.signin_error)
                }
                is TwitterError -> {
                    error.message ?: string(R.string.signin_error)
                }
                else -> {
                    string(R.string.signin_error)
                }
            }
            toast(errorString, true)
        } else {
            onLogin()
        }
    }
}

/**
 * Links the forms to their container. onLoad brackets a local login, onForgot and onForgotFinish
 * switch to and from the reset view, and onSession follows a successful login.
 */
interface LoginHandler {
    fun onLoad(loading: Boolean)
    fun onForgot()
    fun onForgotFinish()
    fun onSession()
}

// The Join (join) or Sign in form, with the social sign in buttons below
class LoginArea(private val join: Boolean, private val listener: LoginHandler) : ScrollView(App.context) {
    /**
     * These values are read by perform. email exists on the Sign in form too, but perform ignores
     * it there.
     */
    private val username = Signal("")
    private val email = Signal("")
    private val password = Signal("")

    init {
        v(VBox(12f, 16f, alignLeft), MATCH_PARENT) {
            v(editText(username, "Username"), MATCH_PARENT).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            if (join) v(editText(email, "Email"), MATCH_PARENT).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            v(editText(password, "Password"), MATCH_PARENT).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // The button label follows join, and the forgot link below is added only for Sign in.
            v(borderButton(Signal(string(if (join) R.string.join else R.string.signin)), Color.WHITE, blueColor, 15f), MATCH_PARENT)
                .setOnClickListener { perform() }
            if (!join) v(TextView(App.context)) {
                text = "Forgot password?"
                setTextColor(linkColor)
                setOnClickListener { listener.onForgot() }
            }
            v(socialButtons(listener), MATCH_PARENT)
        }
    }

    private fun perform() {
        // Email is checked only when joining.
        val fields = if (join) arrayOf(username.value, email.value, password.value) else arrayOf(username.value, password.value)
        if (!checkInputs(*fields)) return
        // Runs only after validation passes, so a blank field leaves the keyboard and overlay as
        // they were.
        windowToken.clearKeyboard()
        listener.onLoad(true)
        // Clears the busy state in both outcomes, then calls onSession only on success.
        val done = localLogin(string(R.string.signup_busy)) { success ->
            listener.onLoad(false)
            if (success) listener.onSession()
        }
        // createUser takes password before email.
        if (join) App.model.auth.createUser(username.value, password.value, email.value, done)
        else App.model.auth.login(username.value, password.value, done)
    }
}
