/*
 * Decides what starting an upload does. With no session it opens the login dialog. While the
 * session user's upload cooldown is still running, it shows a dialog with the time left to wait.
 * Otherwise it requests storage read permission and passes PickImageAction along with the request.
 * The cooldown check compares me.nextUpload with the current clock, read once so the check and the
 * remaining time agree.
 */
package com.fenvoto.youpicandroid.page.type

import android.app.Dialog
import android.graphics.Color
import android.view.Window
import android.widget.LinearLayout

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.defaultDialogWidth
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.requestPermission
import com.fenvoto.youpicandroid.util.tryDismiss
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.loginDialog

fun openUpload() {
    if (App.model.auth.currentSession == null) {
        loginDialog(0)
    } else {
        val me = App.model.auth.currentSession?.me
        val now = System.currentTimeMillis()
        // A null me skips the cooldown check; e.g. a nextUpload 90000 ms after now passes 90000 to
        // LimitView.
        if (me != null && me.nextUpload > now) {
            App.activity?.run {
                // The title bar's close action dismisses this dialog, and LimitView is given the
                // same dialog.
                val dialog = Dialog(this).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
                val limit = LimitView(me.nextUpload - now, dialog)
                dialog.setContentView(LinearLayout(App.context).apply {
                    orientation = LinearLayout.VERTICAL
                    minimumWidth = dp(defaultDialogWidth)
                    setBackgroundColor(Color.WHITE)
                    v(backTitleBar(Signal("Upload Photo"), { dialog.tryDismiss() }, Icons.close))
                    v(limit)
                })
                dialog.show()
            }
        } else {
            requestPermission("android.permission.READ_EXTERNAL_STORAGE", PickImageAction)
        }
    }
}
