/*
 * Pairs a row view with its type; ListSegment tracks position and state.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View

open class Holder(val view: View, val type: Int) {
    /**
     * Row this holder shows; set to -1 after a data change so it matches no row.
     */
    internal var position = 0
    internal var state: ElementState = ElementState.free
}
