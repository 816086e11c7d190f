/*
 * Opens the signed-in user's own page on a tab, using id 0 when there is no session.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page

object ProfilePage:Page.Type() {
    override fun build(parcel:Parcel):Page {
        // The stored long is read and discarded so that the tab int is read from the right
        // position.
        parcel.readLong()
        return open(parcel.readInt())
    }

    fun open(tab:Int = 1):Page = userPage(App.model.auth.currentSession?.id ?: 0L, tab, this)
}
