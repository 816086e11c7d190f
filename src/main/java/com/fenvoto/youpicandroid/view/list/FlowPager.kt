/*
 * A PagerAdapter over flow.content with its own count, refreshed on the main thread after any flow
 * change and followed by notifyDataSetChanged. Each page is rendered fresh with a fixed Signal of
 * its item's id and tagged with that item, which getItemPosition uses to find where a page moved
 * or whether it is gone.
 */
package com.fenvoto.youpicandroid.view.list

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.model.FlowListener
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.util.FlowReference
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.uiThread

/**
 * Pages through the items of a flow, loading the next page near its end
 */
class FlowPager(private val flow: Flow, private val renderer: Map<ElementType, (Flow, Signal<Long>) -> View>) : PagerAdapter() {
    /**
     * The cached count gives the pager a stable size until the posted update notifies it.
     */
    private var count = flow.content.size

    init {
        val reference = FlowReference(this)
        // the flow changes its content after telling its listeners, so count once it is done
        val changed = { reference.get()?.let { uiThread { it.count = it.flow.content.size; it.notifyDataSetChanged() } } }
        reference.sub = flow.listen(object : FlowListener {
            override fun append(content: List<FlowItem>, items: List<FlowItem>) { changed() }
            override fun prepend(content: List<FlowItem>, items: List<FlowItem>) { changed() }
            override fun remove(index: Int) { changed() }
            override fun clear() { changed() }
            override fun onState(oldState: FlowState, newState: FlowState) {}
        })
    }

    override fun getCount() = count

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Asks for more when within 2 of the end and the flow is ready: with 20 items, positions
        // 18 and 19 trigger it.
        if (position + 2 >= count && flow.state == FlowState.ready) flow.update()
        val item = flow.content[position]
        // An item type without a renderer gets an empty View.
        val view = renderer[item.type]?.invoke(flow, Signal(item.id)) ?: View(App.context)
        view.tag = item
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)

    /**
     * Each page object is the view itself.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    /**
     * An item no longer in the flow gives POSITION_NONE, so the pager removes that page.
     */
    override fun getItemPosition(obj: Any) = flow.content.indexOf((obj as View).tag).let { if (it < 0) POSITION_NONE else it }
}
