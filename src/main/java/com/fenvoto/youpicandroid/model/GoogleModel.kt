/*
 * Runs Google sign-in on the current activity and trades the returned id token for a session
 * through the auth model. It keeps the open picker so onStop can cancel it.
 */
package com.fenvoto.youpicandroid.model

import android.app.Dialog
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.util.string
import signin.GoogleSignIn

class GoogleModel(private val model: Model) {
    private var picker: Dialog? = null

    fun login(listener: (Session?, Throwable?) -> Unit) {
        // With no live activity the call returns at once and the listener is never called.
        val activity = App.activity ?: return
        picker = GoogleSignIn.signIn(activity) { idToken ->
            picker = null
            if (idToken != null) model.auth.loginGoogle(idToken, listener)
            else listener(null, GoogleError(string(R.string.signin_error)))
        }
    }

    // A sign-in left open when the app goes away is dropped
    fun onStop() {
        picker?.cancel()
    }
}
