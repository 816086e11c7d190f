/*
 * Checks the result of the direct storage upload and either hands the key to the commit step or
 * reports the failure to the listener.
 */
package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.uiThread
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback

class UploadS3Callback(val upload: UploadModel, val listener: UploadListener<*>, val commit: (String)->Unit, val key: String) : Callback {
    override fun onResponse(call: Call, response: okhttp3.Response) {
        // Only an exact 200 counts as success and passes the key to commit. Any other status logs
        // the code and body text, then calls onFailure with null.
        if (response.code() == 200) commit(key) else {
            upload.reportError("Failed S3 upload: ${response.code()} ${runCatching { response.body()?.string() }.getOrNull()}")
            uiThread {
                listener.onFailure(null)
            }
        }
        response.body()?.close()
    }

    override fun onFailure(call: Call, e: IOException) {
        upload.reportError("Failed S3 upload: $e")
        uiThread {
            listener.onFailure(upload.errorMessage(e))
        }
    }
}
