/*
 * Provides the album node factory and a confirmation dialog for deleting an album. The dialog
 * deletes through the resource model, shows a toast with the result and passes the result to the
 * callback. With no current activity nothing is shown and the callback is never called. Choosing
 * "no" also skips it.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.toast

/**
 * The flow argument is ignored.
 */
fun albumNode(flow: Flow, id: Signal<Long>): View = AlbumNode(id)

fun deleteAlbumDialog(id: Long, then: (Boolean) -> Unit) {
    App.activity?.apply {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.confirm_delete_album)
            setPositiveButton(R.string.yes) { dialog, _ ->
                App.model.resource.delete(id, ResourceType.Album) {
                    toast(if (it) "Album deleted" else "Failed to delete this album")
                    then(it)
                }

                // The dialog closes right away. The toast and the callback run later, when the
                // delete reports its result.
                dialog.dismiss()
            }
            setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
            show()
        }
    }
}
