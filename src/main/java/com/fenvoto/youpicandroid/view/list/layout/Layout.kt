/*
 * List layout contract: inserts, changes, clearing, delta scrolling that returns the distance
 * moved, jumps and scroll ends.
 */
package com.fenvoto.youpicandroid.view.list.layout

interface Layout {

    fun insert(manager: Manager, position: Int, count: Int)

    fun change(manager: Manager)

    fun clear(manager: Manager)

    fun scroll(manager: Manager, delta: Int, count: Int, padTop: Int, padBot: Int): Int

    fun scrollTo(manager: Manager, position: Int)

    fun endScroll(manager: Manager, position: Int)
}
