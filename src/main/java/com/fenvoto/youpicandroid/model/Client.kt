/*
 * Builds backend HTTP requests and sends them asynchronously, with JSON replies parsed by a Gson
 * that reads dates through ClientDateDeserializer. get and post build a URL with url, which adds
 * session parameters through createQuery. They then go through request and enqueue, which adds the
 * version header before queuing the call.
 */
package com.fenvoto.youpicandroid.model

import android.os.Handler
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Date
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class Client(val model: Model) {

    val handler = Handler()

    val http = OkHttpClient()
    val gson: Gson = GsonBuilder().run {
        registerTypeAdapter(Date::class.java, ClientDateDeserializer)
        create()
    }

    /**
     * Null-valued pairs are dropped and each kept pair gets a leading '&', which is then turned
     * into '?': ("a" to 1, "b" to null, "c" to "x") gives "?a=1&c=x", and all nulls give "".
     */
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

    /**
     * context_id is sent for any authType except none, session_token only for private; with no
     * current session both drop out.
     */
    fun url(path: String, authType: AuthType, vararg query: Pair<String, Any?>) = "$backendUrl/$path" + createQuery(*query,
            "context_id" to (if (authType != AuthType.none) model.auth.currentSession?.id else null),
            "session_token" to (if (authType == AuthType.`private`) model.auth.currentSession?.token else null))

    fun enqueue(request: Request.Builder, callback: Callback) =
            http.newCall(request.addHeader(versionHeader, backendVersion).build()).enqueue(callback)

    /**
     * The anonymous TypeToken keeps T's full generic type for parsing; null results never reach f.
     */
    inline fun <reified T> request(request: Request.Builder, crossinline f: (T) -> Unit) =
            enqueue(request, ClientRequestCallback<T>({ r, _ -> if (r != null) f(r) }, this, object : TypeToken<T>() {}.type))

    inline fun <reified T> get(path: String, authType: AuthType = AuthType.none, vararg query: Pair<String, Any?>, crossinline f: (T) -> Unit) =
            request(Request.Builder().url(url(path, authType, *query)), f)

    /**
     * The reply is read as Unit and ignored.
     */
    fun post(path: String, authType: AuthType = AuthType.none, vararg body: Pair<String, Any?>) =
            request<Unit>(Request.Builder().url(url(path, authType)).post(jsonBody(*body))) {}

}
