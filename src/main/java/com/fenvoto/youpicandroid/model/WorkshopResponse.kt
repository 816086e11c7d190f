/*
 * Holds one workshop record with a user id, dates, place, price, ratings, spot counts, an image
 * and an attending flag.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

/**
 * Only id is public; every other field is private, so outside code sees them only through the
 * generated toString, equals, hashCode and copy.
 */
data class WorkshopResponse (
        val id: Long,
        private var user: Long,
        private var title: String?,
        private var created: Date?,
        private var description: String?,
        private var country: String?,
        private var countryName: String?,
        private var address: String?,
        private var lat: Double?,
        private var lng: Double?,
        private var price: Int,
        private var rating: Float,
        private var userRating: Float,
        private var start: Date?,
        private var end: Date?,
        private var spots: Int,
        private var spotsTaken: Int,
        private var image: ImageUrl?,
        private var attending: Boolean


)
