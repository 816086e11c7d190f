/*
 * Registers the album page type: withId builds the album view for an id and wraps it in a page
 * that stores only that id, and build reads it back to recreate the page.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page

object AlbumPage : Page.Type() {
    private val parents = arrayOf<Page.Type>(UserPage)

    fun withId(albumId: Long): Page {
        val view = albumEntry(albumId, App.model.resource.album(albumId))
        return object : Page(this, view) {
            override fun store(parcel: Parcel) {
                parcel.writeLong(albumId)
            }
        }
    }

    /**
     * This must read exactly the single long that store writes.
     */
    override fun build(parcel: Parcel) = withId(parcel.readLong())
}
