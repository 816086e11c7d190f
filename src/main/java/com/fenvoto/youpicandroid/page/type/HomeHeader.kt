/*
 * Splits the given height between a logo button and a tab strip of tabBarHeight. The strip is
 * bound to the pager, so its tabs follow the pager's pages and selection.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.barBackground
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.style.tabBarHeight
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Pager
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.iconButton

// Top of the Home tab: the logo over the strip of the pager's tabs
class HomeHeader(pager: Pager, height: Int) : LinearLayout(App.context) {
    init {
        orientation = VERTICAL
        setBackgroundColor(barBackground)
        elevation = tdp(2f)
        // The logo gets what the strip leaves, e.g. a height of 104px with 48dp tabs at density 1
        // leaves 56px.
        v(iconButton(Icons.logoMini, Color.DKGRAY, 28f), -1, height - dp(tabBarHeight))
        v(TabLayout(App.context), -1, dp(tabBarHeight)) {
            tabMode = TabLayout.MODE_SCROLLABLE
            // Transparent, so the bar's own background shows through.
            setBackgroundColor(0)
            setTabTextColors(Color.GRAY, Color.DKGRAY)
            setSelectedTabIndicatorColor(blueColor)
            setupWithViewPager(pager)
        }
    }
}
