/*
 * Holds the signed-in user's own account data, with an all-zero session named noSession and a
 * converter from MeResponse.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

data class Me(
        val maxStars: Int,
        val following: List<Long>,
        val likes: Long,
        val level: Int,
        val xp: Int,
        val xpProgress: Int,
        val xpRequired: Int,
        val email: String?,
        val mailNotify: Boolean,
        val mailReport: Boolean,
        val stripeCardId: String,
        val next: Date,
        val membership: Int,
        val showNude: Boolean,
        val starRefresh: List<Date> = listOf(),
        val nextUpload: Long = 0
)

val noSession = Session(0, "", Me(0, listOf(), 0, 0, 0, 0, 0, null, false, false, "", Date(0), 0, false))

/**
 * Fields that MeResponse lacks get fixed defaults, e.g. next is Date(0). A null starRefresh
 * becomes an empty list.
 */
fun MeResponse.toMe() = Me(maxStars, listOf(), 0, level, xp, xpProgress, xpRequired, email, mailNotify, mailReport, "", Date(0), 0, showNude, starRefresh ?: listOf(), nextUpload)
