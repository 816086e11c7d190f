/*
 * A post with its id, author id, like, clap and share counts, and a shared flag.
 */
package com.fenvoto.youpicandroid.model

data class PostResponse(
        val id: Long,
        val user: Long,
        val likes: Int,
        val clapped: Int,
        val shares: Int,
        val shared: Boolean
)
