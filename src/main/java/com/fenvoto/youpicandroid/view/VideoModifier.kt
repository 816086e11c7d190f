/*
 * Holds the editable video fields as Signals; category stores a list index and starts at the
 * default category's index.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.Location
import com.fenvoto.youpicandroid.util.Signal

class VideoModifier {
    val name = Signal("")
    val description = Signal("")
    val category = Signal(Categories.default.index)
    val location = Signal<Location?>()
    val tags = Signal(emptyList<String>())
}
