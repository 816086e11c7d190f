/*
 * When the count reply cannot be parsed, this keeps polling by scheduling fetchCount again after
 * 30 seconds, provided the session is still current.
 */
package com.fenvoto.youpicandroid.model

class MeFetchCountParseError(
        private val callback: MeFetchCountCallback
) : () -> Unit {
    override fun invoke() {
        if (callback.model.auth.currentSession === callback.session && callback.model.model.awake) {
            callback.model.model.client.handler.postDelayed({ if (callback.model.model.awake) callback.model.fetchCount(callback.session) }, 30000L)
        }
    }
}
