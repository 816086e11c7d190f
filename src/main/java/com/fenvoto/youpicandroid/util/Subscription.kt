/*
 * A handle that undoes one subscription by passing its stored index back to the signal's
 * unsubscribe.
 */
package com.fenvoto.youpicandroid.util

class Subscription(private val signal: Signal<*>, private val index: Int) {
  fun release() = signal.unsubscribe(index)
}
