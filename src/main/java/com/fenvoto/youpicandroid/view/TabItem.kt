/*
 * One tab's idle and active icon text, page factory and optional Int badge signal.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal

class TabItem(
  val icon: String,
  val activeIcon: String,
  val page: () -> Page,
  private val type: Page.Type,
  val badge: Signal<Int>? = null
)
