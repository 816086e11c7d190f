/*
 * Holds one user's profile as the backend returns it: identity, optional bio and social-link
 * fields, reputation and level numbers, and nested count and context objects.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

/**
 * The Kotlin nullable types show which fields callers must null-check; the rest are declared
 * non-null.
 */
data class UserResponse(
    val id: Long,
    val cover: Long?,
    val name: String?,
    val displayName: String?,
    val avatar: ImageUrl?,
    val created: Date,
    val status: Int,
    val description: String?,
    val location: Location?,
    val job: String?,
    val camera: String?,
    val site: String?,
    val facebook: String?,
    val twitter: String?,
    val google: String?,
    val tumblr: String?,
    val flickr: String?,
    val blog: String?,
    val categoryId: Int,
    val reputation: Int,
    val score: Int,
    val level: Int,
    val facebookId: Long,
    val twitterId: Long,
    val count: UserCount,
    val context: UserContext
)
