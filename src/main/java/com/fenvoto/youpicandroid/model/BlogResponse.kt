/*
 * Immutable blog post record whose data class gives equality, hashing and copy over every
 * constructor field.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

data class BlogResponse(
    val id: Long,
    val created: Date?,
    val title: String,
    val summary: String?,
    val description: String?,
    val user: Long,
    val image: Long?,
    val isInspiration: Boolean,
    val repiced: Boolean,
    val repics: Int,
    val views: Int,
    val clapped: Int,
    val likes: Int)
