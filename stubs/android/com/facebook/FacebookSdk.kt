// Stand-in for the Facebook SDK's entry point: app id and initialisation
package com.facebook

import android.content.Context

object FacebookSdk {
    private var initialized = false
    private var appId: String? = null

    fun isInitialized() = initialized

    fun setApplicationId(id: String) {
        appId = id
    }

    fun sdkInitialize(context: Context, callback: InitializeCallback) {
        initialized = true
        callback.onInitialized()
    }

    interface InitializeCallback {
        fun onInitialized()
    }
}
