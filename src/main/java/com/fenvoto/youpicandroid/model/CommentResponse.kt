/*
 * Comment record with numeric ids for itself, its user and its reply links; nullable fields may
 * hold null.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

data class CommentResponse (val id: Long,
                            val replyTo: Long?,
                            val replyRoot: Long?,
                            val replies: List<Long>?,
                            val user: Long,
                            val text: String?,
                            val created: Date?)
