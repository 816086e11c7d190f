/*
 * A (Long) -> Unit that ignores its argument and does nothing.
 */
package com.fenvoto.youpicandroid.view

private object NoCommentClick: (Long) -> Unit {
	override fun invoke(p1: Long) {}
}
