/*
 * Builds the home page: a header of `tabBarHeight` + 42 dp above a pager that fills the rest. A
 * `Signal` holding the selected tab index is shared by the pager, the header and a scroll
 * listener. That index is the only state written to the parcel, and `build` reads it back to
 * reopen the page on the same tab.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import androidx.viewpager.widget.ViewPager
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.style.tabBarHeight
import com.fenvoto.youpicandroid.util.Pager
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.VBox

object HomePage : Page.Type() {

    /**
     * Reads the single int that `store` writes, so both must keep the same format.
     */
    override fun build(parcel: Parcel) = open(parcel.readInt())

    fun open(item: Int): Page {
        val header = tabBarHeight + 42f
        val tab = Signal(item)
        val layout = VBox()
        val pager = Pager(tab)
        layout.v(homeHeader(pager, header.dp), -1, header.dp)
        layout.addView(pager, -1, -1)
        // With no session the id is 0, so the home tab is hidden.
        addHomeTabs(App.model.auth.currentSession?.id ?: 0L, pager)
        pager.offscreenPageLimit = 1
        pager.currentItem = tab.value
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) = Unit

            // Updates the shared index on every scroll callback, so it follows the page under the
            // left edge during a drag.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = tab.update(position)

            override fun onPageSelected(position: Int) = Unit
        })
        return object : Page(this, layout) {

            // Saves the index from the `Signal`, which the scroll listener keeps updated.
            override fun store(parcel: Parcel) = parcel.writeInt(tab.value)
        }
    }
}
