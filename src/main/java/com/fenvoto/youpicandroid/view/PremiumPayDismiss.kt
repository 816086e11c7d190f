/*
 * A function object taking a View that dismisses the dialog assigned to it.
 */
package com.fenvoto.youpicandroid.view

import android.app.Dialog
import android.view.View
import com.fenvoto.youpicandroid.util.tryDismiss

class PremiumPayDismiss protected constructor(): (View) -> Unit {

    /**
     * This must be set before invoke, which otherwise throws because the property is
     * uninitialized.
     */
    lateinit var dialog: Dialog

    override fun invoke(view: View) {
        tryDismiss(dialog)
    }
}
