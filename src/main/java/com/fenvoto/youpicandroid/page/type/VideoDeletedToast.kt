/*
 * Shows a toast saying whether a video deletion succeeded, chosen by the boolean.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.util.toast

internal object VideoDeletedToast : (Boolean) -> Unit {

    override fun invoke(deleted: Boolean) = toast(if (deleted) "Video deleted" else "Failed to delete this video")
}
