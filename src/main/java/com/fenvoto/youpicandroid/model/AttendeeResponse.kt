/*
 * Mutable workshop attendee record from the backend; every field except the workshop and user ids
 * is nullable.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

data class AttendeeResponse(
        var workshop: Long,

        var user: Long,

        var name: String?,

        var displayName: String?,

        var avatar: ImageUrl?,

        var created: Date?,

        var email: String?,

        var telephone: String?)
