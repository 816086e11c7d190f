package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.view.View

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page

internal object SubscriptionPage : Page.Type() {
    fun open() = Page(PremiumPage, View(App.context))
    override fun build(parcel: Parcel) = open()
}
