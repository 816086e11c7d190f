/*
 * Pairs a tab's name identifier with a factory that creates its page view.
 */
package com.fenvoto.youpicandroid.util

import android.view.View

class PageTab(val name: Int, val create: () -> View)
