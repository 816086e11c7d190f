/*
 * Makes user pages for an id and tab (default 1); build reads the Long id from the Parcel first,
 * then the Int tab.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import com.fenvoto.youpicandroid.page.Page

object UserPage : Page.Type() {

  fun withId(userId: Long, tab: Int = 1) =
      userPage(userId, tab, this)

  override fun build(source: Parcel) = source.run { withId(readLong(), readInt()) }
}
