/*
 * Checks that each Signal subscriber gets the current value at once, then every update, until its
 * subscription is released.
 */
package com.fenvoto.youpicandroid.util

import org.junit.Assert.assertEquals
import org.junit.Test

class SignalTest {
  @Test
  fun subscribersGetTheCurrentValueAndUpdatesUntilReleased() {
    val signal = Signal(1)
    val a = ArrayList<Int>()
    val b = ArrayList<Int>()
    val subA = signal.subscribe { a += it }
    signal.subscribe { b += it }
    signal.update(2)
    subA.release()
    signal.update(3)
    // a freed slot is reused, and the listeners after it still run
    val c = ArrayList<Int>()
    signal.subscribe { c += it }
    signal.update(4)
    // a misses 3 and 4 after release; c begins at 3, the value current when it subscribed.
    assertEquals(listOf(1, 2), a)
    assertEquals(listOf(1, 2, 3, 4), b)
    assertEquals(listOf(3, 4), c)
  }
}
