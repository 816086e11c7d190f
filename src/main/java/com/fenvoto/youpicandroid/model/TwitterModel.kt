package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.util.string
import signin.TwitterSignIn

class TwitterModel(private val model: Model) {
    fun login(listener: (Session?, Throwable?) -> Unit) {
        val activity = App.activity ?: return
        TwitterSignIn.authorize(activity) { token, secret ->
            if (token != null && secret != null) model.auth.loginTwitter(token, secret, listener)
            else listener(null, TwitterError(string(R.string.signin_error)))
        }
    }

    // The authorization answers in place, so nothing is left to pick up on wake
    fun onWake() {}
}
