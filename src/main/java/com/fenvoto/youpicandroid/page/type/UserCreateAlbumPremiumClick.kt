/*
 * Click handler that ignores the view and pushes the page returned by PremiumPage.open().
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View
import com.fenvoto.youpicandroid.page.pushPage

internal object UserCreateAlbumPremiumClick : (View) -> Unit {
    override fun invoke(v: View) {
        pushPage(PremiumPage.open())
    }
}
