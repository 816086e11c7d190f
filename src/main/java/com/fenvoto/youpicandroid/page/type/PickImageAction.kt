/*
 * Opens the system picker for any image type and sends its result to PickImageResultHandler.
 */
package com.fenvoto.youpicandroid.page.type

import android.content.Intent

import com.fenvoto.youpicandroid.App

internal object PickImageAction : () -> Unit {
    override fun invoke() {
        // Does nothing while no activity is set.
        App.activity?.run {
            val intent = Intent(Intent.ACTION_PICK).apply { type = "image/*" }
            startActivityForResult(intent, resultCallback(PickImageResultHandler))
        }
    }
}
