/*
 * Streams an InputStream as an OkHttp request body in 4 KB chunks, with the upload model's media
 * type, and sends throttled percentage updates to an UploadListener through uiThread. The declared
 * length is fileSize, or the stream's available() count when fileSize is zero or negative.
 */
package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.util.UploadListener
import com.fenvoto.youpicandroid.util.uiThread
import java.io.InputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

class UploadFileBody(private val model: UploadModel, private val image: InputStream, private val listener: UploadListener<*>, fileSize: Long) : RequestBody() {

    override fun contentType(): MediaType? = model.mediaType

    override fun contentLength(): Long = size

    private var elapsed : Long = 0
    private val size : Long = if( fileSize <= 0 ) image.available().toLong() else fileSize
    private var progress = 0.0

    override fun writeTo(sink: BufferedSink) {

        val buffer = ByteArray(1024 * 4)

        var p = progress

        while( true ) {
            val remaining = size - elapsed
            // Never reads more than the bytes still owed to size, so stream data past the declared
            // length is not written.
            val toRead = minOf(buffer.size, remaining.toInt())
            val read = image.read(buffer, 0, toRead)
            if (read == -1)
                break
            elapsed += read
            sink.write(buffer, 0, read)
            val progressCandidate = elapsed.toDouble() / size.toDouble()
            if (!(elapsed >= size)) {
                // A callback fires only when progress has risen more than 8 points since the last
                // report; with size 100000, the second 4096-byte chunk gives 0.08192 and reports
                // 8. The chunk that reaches size breaks out first, so 100 is never reported here.
                if (progressCandidate - p > 0.08) {
                    uiThread {
                        listener.onProgress((progressCandidate * 100.0).toInt())
                    }
                    p = progressCandidate
                }
            } else {
                break
            }
        }
        image.close()
    }
}
