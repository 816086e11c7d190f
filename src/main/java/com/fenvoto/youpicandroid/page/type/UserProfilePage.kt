/*
 * Profile page for one user that keeps the user id and a Signal with the selected tab index, and
 * can save both to a Parcel.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.view.View
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal

class UserProfilePage internal constructor(
        private val id: Long,
        private val tab: Signal<Int>,
        type: Page.Type,
        type2: Page.Type,
        v: View
) : Page(type2, v) {
    /**
     * The id is written before the tab value, so anything reading this Parcel back must read them
     * in the same order.
     */
    override fun store(p: Parcel) {
        p.writeLong(id)
        p.writeInt(tab.value)
    }

    override val contentTint = 1
}
