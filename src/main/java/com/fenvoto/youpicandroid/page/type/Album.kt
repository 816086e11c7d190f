/*
 * Builds the album screen: a white vertical layout with a back title bar showing the album name, a
 * toolbar of edit and delete icons, and a masonry grid of the album's image thumbnails. Both icons
 * follow the album signal, and on each response they check whether the current user owns the
 * album, showing the button and wiring its click if so, or hiding it otherwise. The title comes
 * from mapping that same signal to the name, while the images are fetched separately by album id.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.AlbumResponse
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout
import com.fenvoto.youpicandroid.view.list.render.deleteAlbumDialog
import com.fenvoto.youpicandroid.view.list.render.imageThumbRenderer

fun albumEntry(albumId: Long, signal: Signal<AlbumResponse>) = VBox().apply {
    setBackgroundColor(0xffffffff.toInt())

    val toolbar = HBox(12f, 10f).apply {
        val edit: TextField = v(iconButton(Icons.edit, 0xff000000.toInt(), 20f))
        val delete: TextField = v(iconButton(Icons.bin, 0xff000000.toInt(), 20f))

        // The owner check runs on every emission, so a later response can hide a button that an
        // earlier one showed.
        subscribeWeak(signal, edit) { self, response ->
            if (App.model.me.isMe(response.user)) {
                self.setOnClickListener { pushPage(AlbumEditorPage.forAlbum(response.id)) }
                self.visibility = View.VISIBLE
            } else {
                // The listener is cleared as well as hidden, so a non-owner's button never keeps a
                // stale editor or delete action.
                self.setOnClickListener(null)
                self.visibility = View.GONE
            }
        }

        subscribeWeak(signal, delete) { self, response ->
            if (App.model.me.isMe(response.user)) {
                // The trailing lambda passed to the dialog pops this page, leaving the album
                // screen.
                self.setOnClickListener { deleteAlbumDialog(response.id) { popPage() } }
                self.visibility = View.VISIBLE
            } else {
                self.setOnClickListener(null)
                self.visibility = View.GONE
            }
        }
    }

    v(backTitleBar(signal.map { it.name }, right = toolbar))

    // The grid is keyed on the albumId argument rather than the response, so it is built without
    // reading the album signal.
    v(flowView(App.model.album.images(albumId), imageThumbRenderer, MasonryLayout()))
}
