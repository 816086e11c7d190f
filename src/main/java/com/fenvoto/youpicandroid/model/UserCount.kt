/*
 * A user's profile counters, from reactions to their work and follow counts to how many pictures,
 * videos, albums and blogs they have.
 */
package com.fenvoto.youpicandroid.model

data class UserCount(
        val views: Int,
        val favorites: Int,
        val repics: Int,
        val followers: Int,
        val following: Int,
        val pictures: Int,
        val videos: Int,
        val inspirations: Int,
        val covers: Int,
        val repicsMade: Int,
        val favoritesMade: Int,
        val countries: Int,
        val albums: Int,
        val blogs: Int
)
