/*
 * A handle that removes its listener, by stored index, from the flow it was added to.
 */
package com.fenvoto.youpicandroid.model

class FlowSubscription(private val flow: Flow, private val index: Int) {
    fun unsubscribe() = flow.removeListener(index)
}
