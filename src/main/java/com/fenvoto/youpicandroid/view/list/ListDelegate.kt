/*
 * Notifications that list data sends to the view presenting it.
 */
package com.fenvoto.youpicandroid.view.list

interface ListDelegate {
    /**
     * Rows from offset to offset + count were added; ListSegment merges adjacent inserts before
     * layout.
     */
    fun insert(offset: Int, count: Int)

    fun change()

    fun clear()
}
