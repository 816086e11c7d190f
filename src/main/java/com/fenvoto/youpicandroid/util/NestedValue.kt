/*
 * Base for signals that listen to signal only while they have listeners of their own and route
 * each upstream value to changed.
 */
package com.fenvoto.youpicandroid.util

abstract class NestedValue<T, U> : Signal<U>() {
  protected var subscription = 0
  var signal: Signal<T>? = null

  override fun subscribeIndexed(fn: (U) -> Unit): Int {
    if (listenerCount == 0)
      // signal must be assigned before the first subscribe, or this throws.
      subscription = signal!!.subscribeIndexed(::changed)
    return super.subscribeIndexed(fn)
  }

  override fun unsubscribe(index: Int) {
    super.unsubscribe(index)
    if (listenerCount == 0) {
      signal!!.unsubscribe(subscription)
      subscription = -1
    }
  }

  /**
   * Subclasses turn the upstream value into this signal's output, typically through update.
   */
  abstract fun changed(value: T)
}
