package com.fenvoto.youpicandroid.util

open class Signal<T>(private var current: T? = null) {
  /**
   * Throws NullPointerException when empty; check with get() or has() first.
   */
  val value: T get() = get() ?: throw NullPointerException()
  fun get(): T? = current
  fun has(): Boolean = current != null

  fun update(current: T?) {
    this.current = current
    // Storing null clears the value without notifying listeners.
    if (current != null) this.listeners?.forEach { it?.invoke(current) }
  }

  protected var listenerCount = 0
    private set
  private var listeners: Array<((T) -> Unit)?>? = null

  open fun subscribe(fn: (T) -> Unit): Subscription =
    Subscription(this, subscribeIndexed(fn))

  open fun subscribeIndexed(fn: (T) -> Unit): Int {
    val current = this.current
    // A new listener is called at once with the current value, before it is counted.
    if (current != null) fn(current)

    listenerCount++

    var listeners = this.listeners
    if (listeners == null) {
      listeners = arrayOf(fn)
      this.listeners = listeners
      return 0
    } else {
      val size = listeners.size

      // | O O O O X X | -> | O O O O + X |
      if (listenerCount <= listeners.size) {
        // Reuse an empty index in our array.

        for (i in 0 until size)
          if (listeners[i] == null) {
            listeners[i] = fn
            return i
          }
      }

      // | O O O O | -> | O + X X |
      // Create a new array with enough space.
      // This will only happen once ever per new maximum of listeners
      // for this signal instance.

      val newListeners = arrayOfNulls<((T) -> Unit)>(size * 2)
      for (i in size - 1 downTo 0)
        newListeners[i] = listeners[i]
      newListeners[size] = fn
      this.listeners = newListeners

      return size
    }
  }

  open fun unsubscribe(index: Int) {
    val listeners = listeners!!
    // Slots are cleared, not compacted, so other listeners keep their indices.
    listeners[index] = null
    listenerCount--
  }

  protected fun finish() {
    listenerCount = 0
    listeners = null
  }
}
