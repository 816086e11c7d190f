/*
 * Callbacks a flow sends its observers as items are added, removed or cleared, and as its state
 * changes.
 */
package com.fenvoto.youpicandroid.model

interface FlowListener {
    fun append(content: List<FlowItem>, items: List<FlowItem>)
    fun prepend(content: List<FlowItem>, items: List<FlowItem>)
    fun remove(index: Int)
    fun clear()
    fun onState(oldState: FlowState, newState: FlowState)
}
