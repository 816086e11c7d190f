package com.fenvoto.youpicandroid.model

import android.util.Log
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class MeModelFetchCountInlinedGetClosure(
        internal val client: Client,
        internal val model: MeModel,
        internal val session: Session) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        uiThread(MeModelFetchCountInlinedGetClosure1x1(this, e))
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.body()
        try {
            if (response.isSuccessful && body != null) {
                val count = client.gson.fromJson(body.byteStream().reader(), EventCount::class.java)
                uiThread(MeModelFetchCountInlinedGetClosure1x2(this, count))
            } else {
                val err = if (body != null) client.gson.fromJson(body.byteStream().reader(), BackendError::class.java) else null
                uiThread(MeModelFetchCountInlinedGetClosure1x3(this, response, err))
            }
        } catch (e: Exception) {
            Log.e("FenvoTo", "Failed to deserialize response: $e (${runCatching { body?.string() }.getOrNull()})")
            uiThread(MeModelFetchCountInlinedGetClosure1x4(this))
        } finally { body?.close() }
    }
}
