package com.fenvoto.youpicandroid.util

internal class LocalValueSourceClosure<T : Any>
(private val outer: LocalValue<T>) : (T) -> Unit {
  override fun invoke(value: T) {
    outer.update(value)
  }
}
