/*
 * Builds a layout wrapping another layout for a given list view.
 */
package com.fenvoto.youpicandroid.view.list.layout

import com.fenvoto.youpicandroid.view.list.ListView

typealias HeaderWrapper = (ListView<*>, Layout) -> Layout
