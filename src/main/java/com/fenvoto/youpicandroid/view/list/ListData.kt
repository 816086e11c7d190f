/*
 * Adapter contract: row types, holders per type, binding, and a change delegate.
 */
package com.fenvoto.youpicandroid.view.list

abstract class ListData<T : Holder> {
    abstract fun type(position: Int): Int
    abstract fun holder(type: Int): T
    abstract val count: Int

    /**
     * Called whenever a cached or new holder is attached at a position; does nothing by default.
     */
    open fun bind(holder: T, type: Int, position: Int) {}

    /**
     * ListSegment's data setter points this at the segment itself.
     */
    var delegate: ListDelegate? = null
}
