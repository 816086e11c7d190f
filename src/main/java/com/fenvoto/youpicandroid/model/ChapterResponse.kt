/*
 * Immutable course chapter record that links to its course by id and tracks page counts and an
 * optional finish date.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

data class ChapterResponse(
    val id: Long,
    val course: Long,
    val name: String?,
    val description: String?,
    val cover: ImageUrl?,
    val language: String?,
    val pageCount: Int,
    val lastPage: Int,
    val unlockedPage: Int,
    val finished: Date?,
    val created: Date?)
