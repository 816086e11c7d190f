/*
 * Feed entry reference: class, element type and id, with a private source.
 */
package com.fenvoto.youpicandroid.model

data class FeedResponse(val itemClass: FeedClass, val itemType: ElementType, val id: Long, private val source: Long)
