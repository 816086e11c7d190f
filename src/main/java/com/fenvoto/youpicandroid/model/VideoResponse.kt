/*
 * Holds one video's metadata, counts and viewer flags as a value object; created, description,
 * url, cover and location are nullable, the rest required.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

/**
 * Duration is private, so callers cannot read it, yet it still counts in equals, hashCode and
 * copy.
 */
data class VideoResponse(

        val id : Long,
        val name : String,
        val user : Long,
        val created : Date?,
        val views : Long,

        val description: String?,
        val url: ImageUrl?,
        val cover : ImageUrl?,

        val width : Int, val height : Int, private val duration : Int,
        val tags : MutableList<String>,
        val categoryId : Int,

        val location : Location?,
        val isInspiration : Boolean,
        val likes : Int, val shares : Int, val comments : Int,

        val clapped : Int,
        val shared : Boolean,
        val nominated : Boolean,
        val resolutions : Int


)
