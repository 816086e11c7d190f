/*
 * Feeds a user's portfolio list: section rows derived from the user's counts come first, then
 * every item of the flow. The init block subscribes to the flow and forwards its appends,
 * prepends, removals and clears to the FlowDelegate, with positions shifted by offset. Sections
 * are added once the flow has content, and each section view is built only when its holder is
 * created.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.FlowItem
import com.fenvoto.youpicandroid.model.FlowListener
import com.fenvoto.youpicandroid.model.FlowState
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.util.FlowReference
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.view.list.FlowDelegate
import com.fenvoto.youpicandroid.view.list.Holder
import com.fenvoto.youpicandroid.view.list.ListData
import com.fenvoto.youpicandroid.view.list.StaticHolder
import com.fenvoto.youpicandroid.view.list.layout.GridLayout
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout

class PortfolioData(
        private val user:UserResponse, private val flow:Flow,
        private val renderer:Map<ElementType,(Flow,Signal<Long>) -> View>,
        val listener:FlowDelegate) : ListData<Holder>() {
    /**
     * Number of section rows ahead of the flow items; it stays 0 until addSections runs, so flow
     * item i sits at list position offset + i.
     */
    var offset = 0
        private set
    /**
     * Factories for the section rows, indexed by negative view type: type -1 builds sections[0],
     * -2 builds sections[1].
     */
    private val sections:MutableList<(UserResponse)->View> = mutableListOf()

    init {
        // The listener reaches this object only through reference.get() and does nothing when that
        // returns null.
        val reference = FlowReference(this)
        reference.sub = flow.listen(object:FlowListener {
            override fun onState(oldState:FlowState, newState:FlowState) { reference.get()?.listener?.onState(newState) }
            override fun append(existing:List<FlowItem>, added:List<FlowItem>) {
                reference.get()?.let {
                    val before = it.offset
                    // The first non-empty batch also creates the sections, so the inserted range
                    // includes them: with no items yet and three sections, 20 appended items give
                    // insert(0, 23).
                    if (added.isNotEmpty() && it.offset == 0) it.addSections()
                    it.listener.insert(existing.size + before, added.size + it.offset - before)
                }
            }
            override fun prepend(existing:List<FlowItem>, added:List<FlowItem>) {
                reference.get()?.let {
                    val before = it.offset
                    if (added.isNotEmpty() && it.offset == 0) it.addSections()
                    // Prepended items and any new sections both go at the top, so the insert
                    // starts at the old offset.
                    it.listener.insert(before, added.size + it.offset - before)
                }
            }
            // A removal only signals a general change; no positions are shifted.
            override fun remove(index:Int) { reference.get()?.listener?.change() }
            override fun clear() { reference.get()?.listener?.clear() }
        })
        // An empty flow is asked to load only when it is ready, and its sections wait for the
        // append callback; a flow that already has content gets its sections at once.
        if (flow.content.isEmpty()) {
            if (flow.state == FlowState.ready) flow.update()
        } else addSections()
    }

    // section rows use negative view types, flow items use their element type
    override fun type(position:Int):Int =
        if (position < offset) -position - 1 else flow.content[position - offset].type.ordinal

    override val count:Int get() = offset + flow.content.size

    /**
     * The argument is a view type from type(): a non-negative value picks the ElementType
     * renderer, which shares a Signal with the holder so bind can push the item id into the view;
     * a missing renderer gives an empty View.
     */
    override fun holder(position:Int):Holder = if (position >= 0) {
        val t = ElementType.values()[position]
        renderer[t]?.let { val signal = Signal<Long>(); StaticHolder(signal, it(flow, signal), t) } ?: StaticHolder(Signal(), View(App.context), t)
    } else Holder(sections[-position - 1](user), position)

    override fun bind(holder:Holder, index:Int, position:Int) {
        // Section holders carry no per-item data, so only StaticHolder rows are bound.
        if (holder is StaticHolder) holder.id.update(flow.content[position - offset].id)
    }

    private fun addSections() {
        val userId = user.id
        val isMe = App.model.me.isMe(user.id)
        // The photo total includes videos; it gates the latest and count-title sections.
        val pictures = user.count.pictures + user.count.videos
        if (pictures > 8 || isMe) sections.add {
            PortfolioSection("LATEST PHOTOS", App.model.user.newest(it.id),
                    MasonryLayout(), uploadHeader(isMe)) { pushPage(UserDetailPage.forFlow(userId, "Latest photos", UserDetail.Newest)) }
        }
        if (user.count.pictures > 15) sections.add {
            PortfolioSection("TOP PHOTOS", App.model.user.best(it.id),
                    MasonryLayout(), null) { pushPage(UserDetailPage.forFlow(userId, "Top photos", UserDetail.Best)) }
        }
        // Albums show when the user has albums and bit 8 of status is set, or always for the
        // signed-in user.
        if (user.count.albums > 0 && user.status and 8 != 0 || isMe) sections.add {
            PortfolioSection("${it.count.albums} ALBUM${if (it.count.albums == 1) "" else "S"}",
                    App.model.user.albums(it.id), LinearLayout(), albumHeader(isMe)) { pushPage(UserDetailPage.forFlow(userId, "Albums", UserDetail.Albums)) }
        }
        if (user.count.inspirations > 15) sections.add {
            PortfolioSection("${it.count.inspirations} INSPIRATION PHOTOS", App.model.user.inspirations(it.id),
                    MasonryLayout(), null) { pushPage(UserDetailPage.forFlow(userId, "Inspiration photos", UserDetail.Inspiration)) }
        }
        if (user.count.blogs > 0) sections.add {
            PortfolioSection("${it.count.blogs} STOR${if (it.count.blogs == 1) "Y" else "IES"}", App.model.user.blogs(it.id),
                    GridLayout(dp(10f), 1.4f, 0.8f), null) { pushPage(UserDetailPage.forFlow(userId, "Stories", UserDetail.Blogs)) }
        }
        if (pictures > 0) sections.add { TitleHeader("$pictures PHOTO${if (pictures == 1) "" else "S"}", null) }
        offset = sections.size
    }
}
