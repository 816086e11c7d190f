/*
 * Signs the user in through Facebook and passes the resulting access token to the app's auth
 * model, reporting the outcome through one callback. login initializes the SDK if it is not ready
 * yet, then reuses a stored access token or opens the Facebook login screen to obtain one. Both
 * paths store the caller's listener in a shared field, which onLogin invokes once and then clears.
 * A second login started before the first finishes therefore replaces the earlier listener.
 * Cancellations, errors and exceptions all end in onFail, which reports a FacebookError on the UI
 * thread.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.startFBLoginActivity
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.uiThread

class FacebookModel(private val model: Model) {
    fun login(listener: (Session?, Throwable?) -> Unit) {
        // Initialization completes in a callback, so the token check and login launch are repeated
        // inside it instead of running after sdkInitialize returns.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(applicationId)
            FacebookSdk.sdkInitialize(App.context, object : FacebookSdk.InitializeCallback {
                // Continue the login on the UI thread once the SDK is ready
                override fun onInitialized() = uiThread {
                    this@FacebookModel.listener = listener
                    try {
                        // A token that is already stored skips the login screen and goes straight
                        // to the app's auth call.
                        val credentials = AccessToken.getCurrentAccessToken()
                        if (credentials != null)
                            perform(credentials)
                        else {
                            // Cancel and error both collapse into the same generic failure, so the
                            // caller cannot tell them apart.
                            startFBLoginActivity(
                                    App.activity, listOf("email", "public_profile", "user_friends"), object : FacebookCallback<LoginResult> {
                                override fun onSuccess(result: LoginResult) {
                                    perform(result.accessToken)
                                }

                                override fun onCancel() {
                                    onFail()
                                }

                                override fun onError(error: FacebookException) {
                                    onFail()
                                }
                            })
                        }
                    } catch (exception: Exception) {
                        Log.e("FenvoTo", "Facebook error: $exception")
                        onFail()
                    }
                }
            })
        }
        else {
            this.listener = listener
            try {
                val credentials = AccessToken.getCurrentAccessToken()
                if (credentials != null)
                    perform(credentials)
                else {
                    startFBLoginActivity(
                            App.activity, listOf("email", "public_profile", "user_friends"), object : FacebookCallback<LoginResult> {
                        override fun onSuccess(result: LoginResult) {
                            perform(result.accessToken)
                        }

                        override fun onCancel() {
                            onFail()
                        }

                        override fun onError(error: FacebookException) {
                            onFail()
                        }
                    })
                }
            } catch (exception: Exception) {
                Log.e("FenvoTo", "Facebook error: $exception")
                onFail()
            }
        }
    }

    /**
     * Holds the pending caller between login and the auth result; null means nothing is waiting,
     * and any result arriving then is dropped.
     */
    internal var listener: ((Session?, Throwable?) -> Unit)? = null
    private val applicationId = "FACEBOOK_APP_ID"

    /**
     * Only the raw token string is sent; the auth model turns it into an app session or an error.
     */
    internal fun perform(token: AccessToken) {
        model.auth.loginFacebook(token.token) { session, throwable -> onLogin(session, throwable) }
    }
    private fun onLogin(session: Session?, throwable: Throwable?) {
        listener?.invoke(session, throwable)
        // Cleared after invoking so a later stray result, with no new login pending, reaches no
        // caller.
        listener = null
    }
    /**
     * Reports no session plus a localized sign-in error through the same path as a real auth
     * result.
     */
    internal fun onFail() = uiThread { onLogin(null, FacebookError(string(R.string.signin_error))) }
}
