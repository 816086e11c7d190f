/*
 * Builds the tabbed main screen. It shows four tabs, one with a count badge, when a session
 * exists, and two browsing tabs otherwise. Back handling and page lifecycle are passed to the tab
 * host.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.view.TabHost
import com.fenvoto.youpicandroid.view.TabItem

object MainPage : Page.Type() {
  /**
   * This is a getter, so each call builds fresh tab items and a new badge signal that sums the
   * noti, msg and msghire counts, while exploreTabs is built once and shared.
   */
  private val accountTabs get() = listOf(
      TabItem(Icons.tabHome, Icons.tabHomeActive, {HomePage.open(0)}, HomePage),
      TabItem(Icons.tabCourse, Icons.tabCourseActive, {LearnPage.open()}, LearnPage),
      TabItem(Icons.tabNoti, Icons.tabNotiActive, {EventsPage.open()}, EventsPage,
          App.model.me.count.map {it.noti + it.msg + it.msghire}),
      TabItem(Icons.tabProfile, Icons.tabProfileActive, {ProfilePage.open()}, ProfilePage))

  private val exploreTabs = listOf(
      TabItem(Icons.tabHome, Icons.tabHomeActive, {HomePage.open(0)}, HomePage),
      TabItem(Icons.tabCourse, Icons.tabCourseActive, {LearnPage.open()}, LearnPage))

  fun open(tab: Int): Page {
    val host = TabHost(if (App.model.auth.currentSession == null) exploreTabs else accountTabs)

    return object : Page(this, host) {
      // Back from any later tab returns to the first tab and consumes the event; on the first tab
      // it is left to the caller.
      override fun onBack(): Boolean {
        if (host.currentTab > 0) {
          host.currentTab = 0
          return true
        }
        return false
      }

      override fun onShow() {host.onShow()}
      override fun onHide() {host.onHide()}
      override fun onDetach() {host.onDetach()}

      // build reads back this same int and passes it to open.
      override fun store(parcel: Parcel) {
        parcel.writeInt(tab)
      }
    }
  }

  override fun build(parcel: Parcel) = open(parcel.readInt())
}
