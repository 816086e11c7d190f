/*
 * Maps image elements of a flow to selector nodes that all share one caller-owned selection set
 * and the same additive flag.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.list.flowRenderer

fun selectorRenderer(
	selection: MutableSet<Long>,
	additive: Boolean
) = flowRenderer(
	ElementType.Image to selectorNode(selection, additive)
)


/**
 * Returns a factory that ignores the Flow and builds a SelectorNode from each element's Long
 * signal.
 */
private fun selectorNode(
	selection: MutableSet<Long>,
	additive: Boolean
) =

	{ _: Flow,
	  sig: Signal<Long> ->
		SelectorNode(selection, sig, additive)
	}
