/*
 * Menu entry with a custom view; a null build result is skipped.
 */
package com.fenvoto.youpicandroid.page

import android.view.View

class ViewItem(val build: () -> View?) : MenuItem
