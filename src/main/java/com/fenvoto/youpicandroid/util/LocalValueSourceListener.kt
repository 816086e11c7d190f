/*
 * Callback object that forwards each value from a source into the given LocalValue.
 */
package com.fenvoto.youpicandroid.util

internal class LocalValueSourceListener<T : Any>
(private val outer: LocalValue<T>) : (T) -> Unit {
  override fun invoke(value: T) {
    outer.update(value)
  }
}
