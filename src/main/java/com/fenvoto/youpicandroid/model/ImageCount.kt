/*
 * Counters for an image: views, favorites, repics and comments, plus the same four criteria as
 * ImageContextFeedback.
 */
package com.fenvoto.youpicandroid.model

data class ImageCount(
        val views: Int,
        val favorites: Int,
        val repics: Int,
        val comments: Int,
        val composition: Int,
        val creativity: Int,
        val technical: Int,
        val content: Int
)
