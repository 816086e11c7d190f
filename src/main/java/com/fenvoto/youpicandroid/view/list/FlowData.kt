/*
 * Adapts a Flow to ListData: when a header is given it takes position 0 and flow.content follows,
 * shifted by offset. Holders are made per ElementType from the renderer map and are rebound by
 * pushing the item's id into their Signal, so a rendered view follows whichever item it is bound
 * to. The flow's listener reaches FlowData only through a FlowReference, which also keeps the flow
 * subscription.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.model.FlowListener
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.util.FlowReference
import com.fenvoto.youpicandroid.util.Signal

/**
 * The items of a flow below an optional header; passes the flow's changes on to the listener
 */
class FlowData(
    private val flow: Flow,
    private val renderer: Map<ElementType, (Flow, Signal<Long>) -> View>,
    val listener: FlowDelegate,
    private val header: View?
) : ListData<Holder>() {
    /**
     * 1 with a header and 0 without, so item i sits at position i + offset.
     */
    private val offset = if (header != null) 1 else 0

    init {
        val reference = FlowReference(this)
        // Once FlowData is collected, each callback finds nothing and does nothing.
        reference.sub = flow.listen(object : FlowListener {
            override fun onState(oldState: FlowState, newState: FlowState) { reference.get()?.listener?.onState(newState) }
            override fun append(content: List<FlowItem>, items: List<FlowItem>) {
                // content is the list before the change, so with 10 items and a header the new
                // ones start at position 11.
                reference.get()?.let { it.listener.insert(content.size + it.offset, items.size) }
            }
            override fun prepend(content: List<FlowItem>, items: List<FlowItem>) {
                reference.get()?.let { it.listener.insert(it.offset, items.size) }
            }
            // A removal is passed on as a general change rather than as one removed position.
            override fun remove(index: Int) { reference.get()?.listener?.change() }
            override fun clear() { reference.get()?.listener?.clear() }
        })
    }

    override val count: Int get() = offset + flow.content.size

    /**
     * The header gets type -1; items use their ElementType ordinal.
     */
    override fun type(position: Int) = if (position < offset) -1 else flow.content[position - offset].type.ordinal

    /**
     * A negative type only occurs when a header exists, so header is non-null there; an
     * ElementType with no renderer gets an empty View.
     */
    override fun holder(type: Int): Holder = if (type < 0) Holder(header!!, type) else ElementType.values()[type].let { t ->
        renderer[t]?.let { render -> Signal<Long>().let { StaticHolder(it, render(flow, it), t) } } ?: StaticHolder(Signal(), View(App.context), t)
    }

    override fun bind(holder: Holder, type: Int, position: Int) {
        (holder as? StaticHolder)?.id?.update(flow.content[position - offset].id)
    }
}
