/*
 * Menu entry whose page is built on click, highlighted by type.
 */
package com.fenvoto.youpicandroid.page

import com.fenvoto.youpicandroid.util.Signal

class PageItem(
    val badge: Signal<Int>?,
    val icon: Int,
    val name: Int,
    val page: () -> Page,
    val type: Page.Type
) : MenuItem
