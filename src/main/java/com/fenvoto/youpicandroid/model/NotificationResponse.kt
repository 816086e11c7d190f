/*
 * Immutable record of one notification: its id, creation time, event type, the target's id and
 * resource type, and an optional user id. The checked flag is private but still takes part in
 * equality and hashing.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

class NotificationResponse(val id: Long, val created: Date?, private val checked: Boolean, val eventType: String?, val toId: Long, val toType: ResourceType?, val user: Long?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NotificationResponse) return false

        if (id != other.id) return false
        if (created != other.created) return false
        if (checked != other.checked) return false
        if (eventType != other.eventType) return false
        if (toId != other.toId) return false
        if (toType != other.toType) return false
        if (user != other.user) return false

        return true
    }

    /**
     * Folds each field in as 31 * result + part, with nulls as 0; toType is an enum, and an enum's
     * hash is identity-based, so the result can differ between runs of the process.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (created?.hashCode() ?: 0)
        result = 31 * result + (if (checked) 1 else 0)
        result = 31 * result + (eventType?.hashCode() ?: 0)
        result = 31 * result + toId.hashCode()
        result = 31 * result + (toType?.hashCode() ?: 0)
        result = 31 * result + (user?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationResponse(id=$id, created=$created, checked=$checked, eventType=$eventType, toId=$toId, toType=$toType, user=$user)"
    }
}
