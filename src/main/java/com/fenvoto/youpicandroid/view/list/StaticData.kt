package com.fenvoto.youpicandroid.view.list

import android.view.View

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.util.Signal

/**
 * A list of static flow items with an optional header
 */
class StaticData(
    private val content: List<FlowItem>,
    private val renderer: Map<ElementType, (Flow, Signal<Long>) -> View>,
    private val header: View?
) : ListData<Holder>() {
    /**
     * A header occupies position 0, so content index is position minus this.
     */
    private val offset = if (header != null) 1 else 0
    override val count get() = offset + content.size

    /**
     * The header is type −1. Other types are ElementType ordinals, which holder() maps back with
     * values()[i]. A type without a renderer gets an empty View.
     */
    override fun type(i: Int): Int = when {
        i < offset -> -1
        else -> content[i - offset].type.ordinal
    }

    /**
     * Create a holder for the given type
     * @param i view type, negative for the header
     * @return holder for the type
     */
    override fun holder(i: Int) = when {
        // Non-negative types are element types
        i >= 0 ->
            ElementType.values()[i].let { type ->
                // get view from supplied properties
                renderer[type]
                    // Create and drive the holder
                    ?.let { render -> Signal<Long>().run { StaticHolder(this, render(Flow("", list = content), this), type) } }
                    // Fall back to an empty view
                    ?: StaticHolder(Signal(), View(App.context), type)
            }
        else -> Holder(header ?: View(App.context), i)
    }

    /**
     * Drive the static holder with static information
     * @param holder holder to drive
     * @param i position to bind
     */
    override fun bind(holder: Holder, count: Int, i: Int) {
        (holder as? StaticHolder)?.id?.update(content[i - offset].id)
    }
}
