/*
 * Immutable value for one message between two users, identified by id, with the sender and
 * receiver ids plus optional text and creation time.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

/**
 * hide is private, so it shows up only through equality, hashing and toString.
 */
class MessageResponse(val id: Long, val text: String?, val created: Date?, val fromUser: Long, val toUser: Long, private val hide: Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageResponse) return false

        if (id != other.id) return false
        if (text != other.text) return false
        if (created != other.created) return false
        if (fromUser != other.fromUser) return false
        if (toUser != other.toUser) return false
        if (hide != other.hide) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from the Long id hash and folds in each field as 31 * result + part; with id 1
        // and null text, the result goes from 1 to 31.
        var result = id.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + fromUser.hashCode()
        result = 31 * result + toUser.hashCode()
        result = 31 * result + (if (hide) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MessageResponse(id=$id, text=$text, created=$created, fromUser=$fromUser, toUser=$toUser, hide=$hide)"
    }
}
