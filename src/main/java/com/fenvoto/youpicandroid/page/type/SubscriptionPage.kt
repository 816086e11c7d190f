/*
 * Builds a page around subscribedView, whose callback pops the current page; restoring from a
 * parcel reads no data and simply opens it again.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.view.View

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.view.subscribedView

internal object SubscriptionPage : Page.Type() {
    fun open() = Page(PremiumPage, subscribedView { popPage() })
    override fun build(parcel: Parcel) = open()
}
