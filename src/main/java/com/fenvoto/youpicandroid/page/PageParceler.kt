/*
 * Saves a page as its index in pageTypes followed by its own state, and rebuilds it through that
 * type's build.
 */
package com.fenvoto.youpicandroid.page

import android.os.Parcel
import android.os.Parcelable

class PageParceler(val page: Page) : Parcelable {
    override fun describeContents() = 0
    
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val ind = pageTypes.indexOf(page.type)
        // A type absent from pageTypes is written as -1 with no state, and reading -1 yields null.
        if (ind >= 0) {
            parcel.writeInt(ind)
            page.store(parcel)
        } else parcel.writeInt(-1)
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageParceler> {
            override fun newArray(size: Int) = arrayOfNulls<PageParceler>(size)
            
            override fun createFromParcel(parcel: Parcel): PageParceler? {
                val type = parcel.readInt()
                return if (type >= 0) PageParceler(pageTypes[type].build(parcel))
                else null
            }
        }
    }
}
