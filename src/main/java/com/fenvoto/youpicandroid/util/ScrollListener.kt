/*
 * Lets a page view receive touch events that a parent such as Pager forwards to it.
 */
package com.fenvoto.youpicandroid.util

import android.view.MotionEvent

interface ScrollListener {
  fun externInterceptTouch(ev: MotionEvent): Boolean
  fun externTouch(ev: MotionEvent): Boolean
}
