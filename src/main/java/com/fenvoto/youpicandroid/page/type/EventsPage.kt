/*
 * Rebuilds its list each time the events signal emits. For each of the three groups it adds a
 * title with that group's count, which pushes the full page on tap, followed by one row per id.
 * Groups are matched to sections by position, so sections must keep the order of getNotifications,
 * getMessages and getWork. Each time the page shows, it asks the model to refresh events and check
 * notifications. build ignores the parcel and opens a new page.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.Title
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.list.ScrollView
import com.fenvoto.youpicandroid.view.list.render.notificationRenderer

/**
 * The Notifications tab: the latest notifications, messages and work messages, each with its unread count
 * and a link to the full NotificationsPage, InboxPage or WorkPage
 */
object EventsPage : Page.Type() {
    override fun build(parcel: Parcel) = open()

    fun open(): Page {
        val me = App.model.me
        val sections = listOf(
            Section(R.string.notifications, me.count.map { it.noti }, notificationRenderer, ElementType.Notification) { NotificationsPage.open() },
            Section(R.string.inbox, me.count.map { it.msg }, inboxRenderer, ElementType.Message) { InboxPage.open() },
            Section(R.string.work, me.count.map { it.msghire }, workInboxRenderer, ElementType.Message) { WorkPage.open() })
        val list = VBox(0f, 0f, alignLeft)
        me.events().subscribeWeak(list) { box, events ->
            box.removeAllViews()
            listOf(events.getNotifications(), events.getMessages(), events.getWork()).forEachIndexed { i, ids ->
                val s = sections[i]
                box.v(Title(string(s.title), s.count) { pushPage(s.all()) }, MATCH_PARENT, dp(40f))
                // A null id list leaves only the title. Each row comes from the section's renderer
                // for its element type, gets a newly built Flow and a signal fixed to that id, and
                // is skipped when the map has no renderer for the type.
                ids?.forEach { id -> s.renderer[s.type]?.let { box.v(it(Flow(""), Signal(id)), MATCH_PARENT) } }
            }
        }
        return object : Page(this, ScrollView().apply { setBackgroundColor(Color.WHITE); addView(list) }) {
            override fun onShow() {
                super.onShow()
                me.updateEvents()
                me.checkNotifications()
            }
        }
    }

    /**
     * Settings for one group. renderer is looked up by type, so a map lacking that type shows only
     * the title.
     */
    private class Section(val title: Int, val count: Signal<Int>, val renderer: Map<ElementType, (Flow, Signal<Long>) -> View>,
                          val type: ElementType, val all: () -> Page)
}
