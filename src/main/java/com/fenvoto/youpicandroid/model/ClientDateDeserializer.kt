/*
 * Gson deserializer that turns a JSON number of epoch milliseconds into a java.util.Date.
 */
package com.fenvoto.youpicandroid.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Date

// Reads dates sent as epoch milliseconds.
internal object ClientDateDeserializer : JsonDeserializer<Date> {
    /**
     * asLong also parses numeric strings; for example, 1500 gives a Date 1.5 seconds after the
     * epoch.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) =
        Date(json.asLong)
}
