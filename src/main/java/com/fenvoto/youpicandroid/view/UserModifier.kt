/*
 * Holds one observable Signal for each editable user field, for editor widgets to bind to;
 * category starts at 0 and the text fields start as empty strings.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.ImageUrl
import com.fenvoto.youpicandroid.model.Location
import com.fenvoto.youpicandroid.util.Signal

class UserModifier {
    val location = Signal<Location?>()
    val category = Signal(0)
    val job = Signal("")
    val camera = Signal("")
    val site = Signal("")
    val description = Signal("")
    val display = Signal("")
    val cover = Signal<Long>()
    val avatar = Signal<ImageUrl?>()
}
