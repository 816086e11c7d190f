/*
 * One home tab: its title, its visibility test and its view factory.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View

internal class HomeTab(val name: Int, val visible: (Long) -> Boolean, val view: (Long) -> View)
