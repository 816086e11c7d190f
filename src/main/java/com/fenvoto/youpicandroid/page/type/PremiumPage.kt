/*
 * Sends users who already have premium to the subscription page and everyone else to the buy page;
 * the parcel is ignored.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page

object PremiumPage:Page.Type() {
    override fun build(parcel:Parcel):Page = open()
    fun open():Page {
        return if (App.model.me.hasPremium()) SubscriptionPage.open()
            else BuyPage.open()
    }
}
