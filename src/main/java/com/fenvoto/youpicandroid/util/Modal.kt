/*
 * Shows content in a Dialog on the current activity, under a title bar whose close button
 * dismisses that dialog.
 */
package com.fenvoto.youpicandroid.util

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.defaultDialogWidth
import com.fenvoto.youpicandroid.view.ModalOpenDismiss
import com.fenvoto.youpicandroid.view.backTitleBar

fun openModal(title: String, content: () -> View) {
  // With no current activity nothing is shown and content is never called.
  val activity = App.activity ?: return
  val dialog = Dialog(activity).apply { requestWindowFeature(Window.FEATURE_NO_TITLE) }
  dialog.setContentView(LinearLayout(App.context).apply {
    orientation = LinearLayout.VERTICAL
    minimumWidth = dp(defaultDialogWidth)
    setBackgroundColor(Color.WHITE)
    // The dialog is handed to ModalOpenDismiss before it becomes the bar's back handler, so the
    // close icon can dismiss this dialog.
    v(backTitleBar(Signal(title), ModalOpenDismiss().also { it.dialog = dialog }, Icons.close))
    // The content is added after the bar, so it sits below it and takes the rest of the space.
    v(content(), MATCH_PARENT, MATCH_PARENT)
  })
  dialog.show()
}
