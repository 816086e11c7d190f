// Stand-ins for Google Sign-In and Twitter sign-in: an account picker dialog handing out google:/twitter: tokens
package signin

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.widget.EditText

fun pickAccount(activity: Activity, service: String, done: (account: String?) -> Unit): Dialog {
    val input = EditText(activity).apply { hint = "Account" }
    return AlertDialog.Builder(activity)
        .setTitle("Sign in with $service")
        .setView(input)
        .setPositiveButton(android.R.string.ok) { _, _ -> done(input.text.toString().trim().ifEmpty { null }) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> done(null) }
        .setOnCancelListener { done(null) }
        .show()
}

object GoogleSignIn {
    /**
     * Unlike Google Sign-In's signed JWT ID token, this returns google: plus the typed account
     * name.
     */
    fun signIn(activity: Activity, done: (idToken: String?) -> Unit) =
        pickAccount(activity, "Google") { done(it?.let { "google:$it" }) }
}

object TwitterSignIn {
    fun authorize(activity: Activity, done: (token: String?, secret: String?) -> Unit) =
        pickAccount(activity, "Twitter") { done(it?.let { "twitter:$it" }, it?.let { "twitter-secret:$it" }) }
}
