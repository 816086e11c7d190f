/*
 * Page type wrapping statsEntry(); restoring from a parcel reads nothing and builds a fresh page.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel

import com.fenvoto.youpicandroid.page.Page

object StatsPage : Page.Type() {

    fun open() = Page(this, statsEntry())

    override fun build(parcel: Parcel) = open()

}
