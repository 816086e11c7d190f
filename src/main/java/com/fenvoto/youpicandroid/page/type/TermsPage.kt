/*
 * Shows the terms as a static web page titled by R.string.terms; restoring from a parcel simply
 * creates the page again.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.view.staticWebPage

object TermsPage : Page.Type() {
    fun create() = Page(this, staticWebPage(R.string.terms, "https://photoapp.example/iosapp/termconditions"))
    override fun build(parcel: Parcel) = create()
}
