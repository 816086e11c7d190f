/*
 * Host list services for layouts: views by position, removal, shifting, window bounds, item count.
 */
package com.fenvoto.youpicandroid.view.list.layout

import android.view.View

interface Manager {

    fun viewFor(position: Int): View

    fun clearViews()

    fun removeView(index: Int)

    fun offsetViews(adjust: Int)

    val windowStart: Int
    val windowEnd: Int
    val windowWidth: Int
    val count: Int
}
