// The app's Facebook login helper over the stand-in: an account picker whose answer becomes the token facebook:<account>
package com.facebook.login

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import signin.pickAccount

fun startFBLoginActivity(activity: Activity?, permissions: List<String>, callback: FacebookCallback<LoginResult>) {
    if (activity == null) return callback.onError(FacebookException("No activity"))
    pickAccount(activity, "Facebook") { account ->
        if (account == null) callback.onCancel()
        else AccessToken("facebook:$account").let {
            AccessToken.setCurrentAccessToken(it)
            callback.onSuccess(LoginResult(it))
        }
    }
}
