package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.util.toast

internal object VideoDeleteVideoDialogClosure1x1x1 : (Boolean) -> Unit {

    override fun invoke(deleted: Boolean) = toast(if (deleted) "Video deleted" else "Failed to delete this video")
}
