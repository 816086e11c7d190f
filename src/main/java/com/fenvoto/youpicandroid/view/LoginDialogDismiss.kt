/*
 * Dismisses dialog when invoked with any view, and dialog must be assigned before the first call.
 */
package com.fenvoto.youpicandroid.view

import android.app.Dialog
import android.view.View
import com.fenvoto.youpicandroid.util.tryDismiss

class LoginDialogDismiss : (View) -> Unit {
    lateinit var dialog: Dialog
    override fun invoke(v: View) {
        dialog.tryDismiss()
    }
}
