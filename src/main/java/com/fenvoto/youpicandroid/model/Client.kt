package com.fenvoto.youpicandroid.model

import android.os.Handler
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import okhttp3.OkHttpClient
import okhttp3.RequestBody

class Client(val model: Model) {

    val handler = Handler()

    val http = OkHttpClient()
    val gson: Gson = GsonBuilder().run {
        registerTypeAdapter(Date::class.java, ClientGsonClosure1x1)
        create()
    }

    fun createQuery(vararg entries: Pair<String, Any?>): String = StringBuilder().run {
        entries.forEach {
            if (it.second != null) {
                append('&')
                append(it.first)
                append('=')
                append(it.second)
            }
        }
        firstOrNull()?.let {
            if (it == '&') {
                setCharAt(0, '?')
            }
        }
        toString()
    }

    fun jsonBody(vararg entries: Pair<String, Any?>) =
            RequestBody.create(jsonMedia, gson.toJson(mapOf(*entries)))

}
