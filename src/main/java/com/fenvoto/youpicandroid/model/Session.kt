/*
 * Pairs a session id and token with a Me value, compared by value.
 */
package com.fenvoto.youpicandroid.model

data class Session(
        val id: Long,
        val token: String,
        val me: Me
)
