/*
 * A search page holding only a back title bar titled Search. It saves nothing, so build opens a
 * new one.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox

object SearchPage : Page.Type() {
    override fun build(parcel: Parcel): Page = open()

    fun open() = Page(this, VBox().apply {
        setBackgroundColor(Color.WHITE)
        v(backTitleBar(Signal("Search")))
    })
}
