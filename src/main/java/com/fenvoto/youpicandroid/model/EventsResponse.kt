/*
 * Read-only holder for an events payload: a nested Response plus three Long lists for
 * notifications, messages and work, with value-based equality, hashing and a readable toString.
 */
package com.fenvoto.youpicandroid.model

class EventsResponse {
    fun getResponse(): Response? {
        return response
    }

    fun getNotifications(): List<Long>? {
        return notifications
    }

    fun getMessages(): List<Long>? {
        return messages
    }

    fun getWork(): List<Long>? {
        return work
    }

    /**
     * These vals start as null and have no setters, so any non-null value must be written by
     * reflection.
     */
    private val response: Response? = null
    private val notifications: List<Long>? = null
    private val messages: List<Long>? = null
    private val work: List<Long>? = null
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is EventsResponse) {
            return false
        }
        return (response == other.response && notifications == other.notifications
                && messages == other.messages && work == other.work)
    }

    override fun hashCode(): Int {
        // Null fields hash as 0, and each step multiplies by 31, so field order changes the
        // result.
        var result = response?.hashCode() ?: 0
        result = 31 * result + (notifications?.hashCode() ?: 0)
        result = 31 * result + (messages?.hashCode() ?: 0)
        result = 31 * result + (work?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EventsResponse(response=$response, notifications=$notifications, messages=$messages, work=$work)"
    }
}
