package com.fenvoto.youpicandroid.view.course

/**
 * The index runs from 0 to count - 1, and HeaderProgress divides it by count - 1.
 */
data class PageInfo(val index: Int, val count: Int, val unlockedIndex: Int)
