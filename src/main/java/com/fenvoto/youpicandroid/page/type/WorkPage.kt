/*
 * Builds a white vertical page with a back title bar above a list of the user's work inbox, each
 * entry drawn by workInboxRenderer in a LinearLayout given dp(12f).
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout

object WorkPage : Page.Type() {

    /**
     * Nothing is read from the parcel; a restored page is simply opened anew.
     */
    override fun build(parcel: Parcel) = open()

    fun open() = Page(this, VBox().apply {
        setBackgroundColor(Color.WHITE)
        v(backTitleBar(R.string.work))
        v(flowView(App.model.user.workInbox(), workInboxRenderer, LinearLayout(dp(12f))))
        // checkWork runs each time open builds the page, after the list is added.
        App.model.me.checkWork()
    })
}
