/*
 * Metadata for an uploaded picture: its text and category fields, an optional location, and camera
 * EXIF values kept as plain strings.
 */
package com.fenvoto.youpicandroid.model

data class UploadInfo(
        val title: String,
        val description: String,
        val categoryId: Int,
        val nsfw: Boolean,
        val tags: List<String>,
        val location: Location?,
        val exifAperture: String,
        val exifCamera: String,
        val exifCopyright: String,
        val exifIso: String,
        val exifTaken: String,
        val exifLens: String,
        val exifExposure: String,
        val exifFocal: String
)
