/*
 * Single-row list data that hands out one fixed view as its only row.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View

class HeaderData(private val content: View) : ListData<Holder>() {
    override fun holder(type: Int): Holder {
        // Each call wraps the same view in a new Holder; ListSegment drops stale holders for a
        // view that is already attached.
        return Holder(content, type)
    }

    override fun type(position: Int): Int {
        return 0
    }

    override val count = 1
}
