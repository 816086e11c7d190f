/*
 * Relays Facebook SDK initialization to a settable action run on the UI thread; set `then` first.
 */
package com.fenvoto.youpicandroid.model

import com.facebook.FacebookSdk
import com.fenvoto.youpicandroid.util.uiThread

class FacebookInitializeCallback : FacebookSdk.InitializeCallback {
    lateinit var then: () -> Unit

    override fun onInitialized() = uiThread {
        then()
    }
}
