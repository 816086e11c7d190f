/*
 * ViewPager adapter that builds each page from its PageTab factory when the pager asks for it and
 * titles the page through string(name).
 */
package com.fenvoto.youpicandroid.util

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class PageAdapter(private val tabs: Array<PageTab>) : PagerAdapter() {
  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val view = tabs[position].create()
    // Tagging each page with its position lets Pager find the page again with findViewWithTag.
    view.tag = position
    container.addView(view)
    return view
  }

  override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
    container.removeView(item as View)
  }

  override fun getCount(): Int = tabs.size

  override fun getPageTitle(position: Int): String =
    string(tabs[position].name)

  /**
   * instantiateItem returns the page view itself, so an identity check matches a key to its page.
   */
  override fun isViewFromObject(view: View, item: Any) =
    item === view
}
