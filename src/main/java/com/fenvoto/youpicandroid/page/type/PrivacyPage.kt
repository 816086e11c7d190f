/*
 * Defines the privacy page as a static web page titled by the privacy string; restoring from a
 * parcel builds a fresh one.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.view.staticWebPage

object PrivacyPage:Page.Type() {
    override fun build(parcel:Parcel):Page = create()

    fun create():Page = Page(this, staticWebPage(R.string.privacy, "https://photos.example/iosapp/privacy"))
}
