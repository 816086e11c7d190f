/*
 * Signal that mirrors the values of a source signal, staying linked to that source only while it
 * has at least one listener of its own.
 */
package com.fenvoto.youpicandroid.util

class LocalValue<T : Any> : Signal<T>() {
  private var subscription = -1
  var source: Signal<T>? = null
    private set

  override fun subscribeIndexed(fn: (T) -> Unit): Int {
    if (listenerCount == 0)
      // The first listener opens the upstream link, and -1 marks that no link exists.
      subscription = source?.subscribeIndexed { update(it) } ?: -1
    return super.subscribeIndexed(fn)
  }

  override fun unsubscribe(index: Int) {
    super.unsubscribe(index)
    if (listenerCount == 0) {
      source?.unsubscribe(subscription)
      subscription = -1
    }
  }
}
