/*
 * Reports okhttp outcomes to f as either a value or an exception, never both. A 2xx body is parsed
 * by the client's Gson into a generic value, and other statuses become an HttpException.
 * IOExceptions pass through unchanged. Every report goes through uiThread, and the body is closed
 * on every path.
 */
package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ClientRequestCallback70 : Callback {
    private val f: (Any?, Exception?)->Unit

    private val client: Client

    /**
     * Both fields are vals assigned only here, so the target callback and the Gson source stay
     * fixed for the life of the call.
     */
    constructor(client: Client, f: (Any?, Exception?)->Unit) {
        this.client = client
        this.f = f
    }

    override fun onFailure(call: Call, e: IOException) {
        uiThread {
            f(null, e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val decoded: Any? = client.gson.fromJson(body.byteStream().reader(), Any::class.java)

                    uiThread {
                        if (decoded != null) {
                            this.f(decoded, null)
                        } else {
                            this.f(null, Exception("decode error"))
                        }
                    }
            } else {
                // Suppose a 500 response's body decodes to a BackendError whose error is "boom":
                // this gives HttpException(500, "boom"). A missing body or error field gives an
                // empty message. A body that is not JSON throws here and is reported as
                // parse_error, which drops the status code.
                val error: BackendError? = body?.let { client.gson.fromJson(it.byteStream().reader(), BackendError::class.java) }
                uiThread {
                    this.f(null, HttpException(response.code(), error?.error ?: ""))
                }
            }
            } catch(e: Exception) {
            // runCatching keeps a failed re-read of the body from escaping the catch block.
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread {
                this.f(null, Exception("parse_error"))
            }
            } finally { body?.close() }
            }
            }
