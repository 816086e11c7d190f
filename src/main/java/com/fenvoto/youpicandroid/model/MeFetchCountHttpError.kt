/*
 * On an HTTP error from the count fetch, this builds an HttpException from the status code and the
 * backend message. It then retries fetchCount for the same session after 30 seconds, provided that
 * session is still current.
 */
package com.fenvoto.youpicandroid.model

class MeFetchCountHttpError(
        private val callback: MeFetchCountCallback,
        private val response: okhttp3.Response,
        private val value: BackendError?
) : () -> Unit {
    override fun invoke() {
        response.code().let { code -> HttpException(code, value?.error ?: "") }
        if (callback.model.auth.currentSession === callback.session && callback.model.model.awake) {
            // The delayed task checks awake again when it runs, so a model that went to sleep
            // during the wait does not fetch.
            callback.model.model.client.handler.postDelayed({ if (callback.model.model.awake) callback.model.fetchCount(callback.session) }, 30000L)
        }
    }
}
