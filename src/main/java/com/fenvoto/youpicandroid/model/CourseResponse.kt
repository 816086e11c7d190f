/*
 * Course record where only id and modules are public; every other field is private and unreadable
 * outside the class, while modulesCompleted, unlike modules, may be null.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

data class CourseResponse (val id: Long,
                           private val author: Long,
                           private val name: String?,
                           private val description: String?,
                           private val cover: ImageUrl?,
                           private val category: Int,
                           private val price: Int,
                           private val created: Date?,
                           val modules: List<Int>,
                           private val modulesCompleted: List<Int>?)
