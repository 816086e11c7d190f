/*
 * One entry of a flow: an element id paired with its element type.
 */
package com.fenvoto.youpicandroid.model

data class FlowItem(val id: Long, val type: ElementType)
