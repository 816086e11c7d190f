package com.fenvoto.youpicandroid.page.type

import android.content.DialogInterface

internal object VideoDeleteVideoDialogClosure1x2 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}
