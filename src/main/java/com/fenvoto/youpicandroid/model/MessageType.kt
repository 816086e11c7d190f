package com.fenvoto.youpicandroid.model

/**
 * query is null for a plain message and a lowercase keyword otherwise.
 */
enum class MessageType(val query: String?) {
    Message(null), Hire("hire"), HireResponse("hireresponse")
}
