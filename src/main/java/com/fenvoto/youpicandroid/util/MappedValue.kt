/*
 * Lazily derived signal that republishes each upstream value passed through map, staying
 * subscribed upstream only while it has listeners.
 */
package com.fenvoto.youpicandroid.util

open class MappedValue<T, U>
(private val signal: Signal<T>, val map: (T) -> U) : Signal<U>() {
  private var subscription = -1

  override fun subscribeIndexed(fn: (U) -> Unit): Int {
    if (listenerCount == 0)
      // Only the first listener opens this subscription, so the upstream signal sees one listener
      // at most.
      subscription = signal.subscribeIndexed { update(map(it)) }
    return super.subscribeIndexed(fn)
  }

  override fun unsubscribe(index: Int) {
    super.unsubscribe(index)
    if (listenerCount == 0) {
      signal.unsubscribe(subscription)
      subscription = -1
    }
  }
}
