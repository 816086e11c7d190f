// Stand-in for the Facebook SDK's entry point: app id and initialisation
package com.facebook

import android.content.Context

object FacebookSdk {
    private var initialized = false

    fun isInitialized() = initialized

    fun setApplicationId(id: String) {}

    fun sdkInitialize(context: Context, callback: InitializeCallback) {
        initialized = true
        callback.onInitialized()
    }

    interface InitializeCallback {
        fun onInitialized()
    }
}
