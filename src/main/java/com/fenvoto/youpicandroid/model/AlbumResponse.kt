/*
 * Album record parsed from a backend reply: owner, optional name, image ids and engagement counts.
 */
package com.fenvoto.youpicandroid.model

data class AlbumResponse(
        val id: Long,

        val user: Long,

        val name: String?,

        val created: Long,

        val images: List<Long>,

        val clapped: Int,

        val shared: Boolean,

        val likes: Int,

        val shares: Int
)
