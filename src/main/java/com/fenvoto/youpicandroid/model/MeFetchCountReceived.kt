/*
 * Delivers a decoded count reply by pushing it into the model's count signal. Whether or not a
 * value arrived, it schedules the next fetchCount 30 seconds later for a session that is still
 * current.
 */
package com.fenvoto.youpicandroid.model

class MeFetchCountReceived(
        private val callback: MeFetchCountCallback,
        private val value: Any?
) : () -> Unit {
    override fun invoke() {
        if (value == null) {
            if (callback.model.auth.currentSession === callback.session && callback.model.model.awake) {
                callback.model.model.client.handler.postDelayed({ if (callback.model.model.awake) callback.model.fetchCount(callback.session) }, 30000L)
            }
        } else {
            if (value != null) {
                // The cast assumes the decoded value is an EventCount. Any other non-null type
                // throws ClassCastException, and no next fetch is scheduled.
                callback.model.count.update(value as EventCount)
            }
            // Rescheduling after a successful update is what keeps the count polling running every
            // 30 seconds while the model stays awake.
            if (callback.model.auth.currentSession === callback.session && callback.model.model.awake) {
                callback.model.model.client.handler.postDelayed({ if (callback.model.model.awake) callback.model.fetchCount(callback.session) }, 30000L)
            }
        }
    }
}
