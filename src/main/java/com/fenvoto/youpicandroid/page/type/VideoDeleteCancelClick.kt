/*
 * Dialog click listener that dismisses the dialog, whichever button was pressed.
 */
package com.fenvoto.youpicandroid.page.type

import android.content.DialogInterface

internal object VideoDeleteCancelClick : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
