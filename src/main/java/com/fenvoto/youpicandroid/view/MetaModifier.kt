/*
 * Holds editable item metadata as separate signals, each starting empty, false, null or at the
 * default category index.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.Location
import com.fenvoto.youpicandroid.util.Signal

class MetaModifier {
    val title = Signal("")
    val description = Signal("")
    val category = Signal(Categories.default.index)
    val nsfw = Signal(false)
    val location = Signal<Location?>(null)
    val tags = Signal(listOf<String>())
}
