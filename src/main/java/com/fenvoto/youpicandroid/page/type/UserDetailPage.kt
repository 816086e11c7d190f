/*
 * Rebuilds a user-detail page from a parcel by reading its id, name and detail, then passing them
 * to forFlow.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel

import com.fenvoto.youpicandroid.page.Page

object UserDetailPage : Page.Type() {

    fun forFlow(id: Long, name: String, detail: UserDetail): Page = userDetail(id, name, detail)

    override fun build(parcel: Parcel): Page {
        // The parcel is read in fixed order: a Long, then two non-null strings.
        return forFlow(
            parcel.readLong(),
            parcel.readString()!!,
            UserDetail.valueOf(parcel.readString()!!)
        )
    }

}
