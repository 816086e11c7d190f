/*
 * Holds one review with its author id, time, title, text and rating, and compares and hashes it by
 * all six fields. Only id is readable from outside the class. The other fields are private and
 * never assigned here, so they keep their defaults unless set through reflection.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

class ReviewResponse {
    var id: Long = 0
        private set
    private var user: Long = 0
    private var created: Date? = null
    private var title: String? = null
    private var review: String? = null
    private var rating: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewResponse) return false

        if (id != other.id) return false
        if (user != other.user) return false
        if (created != other.created) return false
        if (title != other.title) return false
        if (review != other.review) return false
        if (rating != other.rating) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + user.hashCode()
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (review?.hashCode() ?: 0)
        // rating is already an Int, so it is added to the hash without a hashCode call.
        result = 31 * result + rating
        return result
    }

    override fun toString(): String {
        return "ReviewResponse(id=$id, user=$user, created=$created, title=$title, review=$review, rating=$rating)"
    }
}
