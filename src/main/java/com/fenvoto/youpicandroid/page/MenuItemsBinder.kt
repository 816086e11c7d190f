/*
 * Rebuilds a VBox from a list of menu entries, clearing it first so repeated calls do not stack
 * duplicates.
 */
package com.fenvoto.youpicandroid.page

import android.view.ViewGroup

import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.VBox

internal class MenuItemsBinder : Function2<VBox, List<MenuItem>, Unit> {
    /**
     * Must be set before the first invoke, since each PageItem row reads it.
     */
    lateinit var active: Signal<Page.Type>
    
    override fun invoke(box: VBox, list: List<MenuItem>) {
        box.removeAllViews()
        
        list.forEach { item ->
            when (item) {
                is ViewItem -> item.build()?.apply { box.v(this) }
                is PageItem -> box.v(ItemView(item, active), ViewGroup.LayoutParams.MATCH_PARENT, dp(48f))
            }
        }
    }
}
