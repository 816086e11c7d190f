/*
 * ViewPager that reports the page being scrolled to an optional signal and forwards outside touch
 * events to the current page when that page implements ScrollListener, caching it.
 */
package com.fenvoto.youpicandroid.util

import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.fenvoto.youpicandroid.App

class Pager(val current: Signal<Int>?) : ViewPager(App.context),
  ScrollListener {
  private var currentListener: ScrollListener? = null

  init {
    setOnPageChangeListener(object : OnPageChangeListener {
      override fun onPageScrolled(position: Int, pct: Float, pixels: Int) {
        // During a swipe from page 2 to page 3, position stays 2 until the swipe settles, because
        // it names the leftmost visible page.
        current?.update(position)
      }

      override fun onPageSelected(position: Int) {
        val view = findViewWithTag<View>(position)
        // This becomes null when the new page is not a ScrollListener, so listener() looks it up
        // again later.
        currentListener = view as? ScrollListener
      }

      override fun onPageScrollStateChanged(state: Int) {}
    })
  }

  override fun externInterceptTouch(ev: MotionEvent) =
    listener()?.externInterceptTouch(ev) ?: false

  override fun externTouch(ev: MotionEvent) =
    listener()?.externTouch(ev) ?: false

  private fun listener(): ScrollListener? {
    currentListener?.let { return it }

    // This lookup depends on PageAdapter tagging each page with its position.
    val view = findViewWithTag<View>(currentItem)
    return if (view is ScrollListener) {
      currentListener = view
      view
    } else null
  }
}
