/*
 * Builds the statistics screens as plain Android views inside scroll containers. statsEntry stacks
 * a back title bar, the statsHeader block and a tab strip over a fixed-height pager of four
 * graphs. newStats instead lists five count rows built by statEntry above the same kind of pager,
 * with darker colors. Displayed values come from signals on App.model.me: each is mapped to text
 * and bound to a TextView through subscribeWeak with TextBinder, not set once. In both screens the
 * pager is created and added before tabs.setupWithViewPager is called.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.Me
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.PageTab
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.TextBinder
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.util.viewPager
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.ScrollView

fun statsEntry(): ScrollView {
    val rootScroll = ScrollView()
    val v = LinearLayout(App.context).apply { orientation = LinearLayout.VERTICAL }
    rootScroll.addView(v)
    // Keeps the scrollable content at least 600dp tall even when the header and pager together are
    // shorter.
    v.minimumHeight = dp(600f)

    val me = App.model.me
    // Both series are read once and shared by the pages. The three bar pages map stats through
    // different entry mappers, and the feedback page uses statsFb directly.
    val stats = me.stats()
    val statsFb = me.feedbackStats()

    v.v(backTitleBar(R.string.stats))
    v.v(statsHeader(me.me, me.user))

    val tabs = TabLayout(App.context)
    v.addView(tabs, linearLayoutParams(-1, -2, dp(0f), dp(0f), dp(0f), dp(0f)))
    tabs.tabGravity = TabLayout.GRAVITY_CENTER
    tabs.tabMode = TabLayout.MODE_SCROLLABLE
    // Color 0 is fully transparent, so the strip shows whatever is behind it. Unselected tab text
    // is gray, and the selected tab and its indicator are white.
    tabs.setBackgroundColor(0)
    tabs.setSelectedTabIndicatorColor(Color.WHITE)
    tabs.setTabTextColors(Color.GRAY, Color.WHITE)

    // Each PageTab pairs a title string resource with a lambda that builds its graph. The order
    // here sets both the page order and the tab order.
    val contentPager = viewPager(arrayOf(
        PageTab(R.string.views_count) { BarGraph(stats.map(StatsViewsChartEntries), Color.WHITE, Color.GRAY) },
        PageTab(R.string.feedback) { LineGraph(statsFb, Color.WHITE) },
        PageTab(R.string.repics_count) { BarGraph(stats.map(StatsRepicsChartEntries), Color.WHITE, Color.GRAY) },
        PageTab(R.string.favorites_count) { BarGraph(stats.map(StatsFavoritesChartEntries), Color.WHITE, Color.GRAY) },
    ), Signal(0))
    // The pager gets a fixed 240dp height. The padding set next takes 40dp at the top and 20dp at
    // the bottom of that height, leaving 180dp for the graph.
    v.addView(contentPager, linearLayoutParams(-1, dp(240f), dp(0f), dp(0f), dp(0f), dp(0f)))
    contentPager.setPadding(dp(10f), dp(40f), dp(10f), dp(20f))
    // Tab labels are taken from the pager, so this call must come after the pager is built.
    tabs.setupWithViewPager(contentPager)

    return rootScroll
}

/**
 * Variant of statsEntry on the base background. The header is replaced by five count rows, and the
 * graphs use the "2" entry mappers with gray first and white second, the reverse of statsEntry.
 */
fun newStats(): ScrollView {
    val rootScroll = ScrollView().apply { setBackgroundColor(baseBackground) }
    // Rows below are added with width -1 and height -2, which match Android's MATCH_PARENT and
    // WRAP_CONTENT values.
    val v = VBox(6f, 16f).also { rootScroll.addView(it) }

    val user = App.model.me.user
    val me = App.model.me
    val stats = me.stats()
    val statsFb = me.feedbackStats()

    // Each row maps the user signal to one field of count as a string, so its text follows that
    // signal rather than a snapshot.
    v.v(statEntry(Icons.views, "Views", user.map { it.count.views.toString() }), -1, -2)
    v.v(statEntry(Icons.favoriteActive, "Favorites", user.map { it.count.favorites.toString() }), -1, -2)
    v.v(statEntry(Icons.repicActive, "Received shares", user.map { it.count.repics.toString() }), -1, -2)
    v.v(statEntry(Icons.starActive, "Inspirations", user.map { it.count.inspirations.toString() }), -1, -2)
    v.v(statEntry(Icons.cover, "Covers", user.map { it.count.covers.toString() }), -1, -2)

    val tabs = TabLayout(App.context)
    v.addView(tabs, -1, -2)
    tabs.tabGravity = TabLayout.GRAVITY_CENTER
    tabs.tabMode = TabLayout.MODE_SCROLLABLE
    tabs.setBackgroundColor(0)
    // Selected tab text and the indicator are dark gray here, the same color the rows above use
    // for their text.
    tabs.setSelectedTabIndicatorColor(Color.DKGRAY)
    tabs.setTabTextColors(Color.GRAY, Color.DKGRAY)

    val contentPager = viewPager(arrayOf(
        PageTab(R.string.views_count) { BarGraph(stats.map(StatsViewsChartEntries2), Color.GRAY, Color.WHITE) },
        PageTab(R.string.feedback) { LineGraph(statsFb, Color.GRAY) },
        PageTab(R.string.repics_count) { BarGraph(stats.map(StatsRepicsChartEntries2), Color.GRAY, Color.WHITE) },
        PageTab(R.string.favorites_count) { BarGraph(stats.map(StatsFavoritesChartEntries2), Color.GRAY, Color.WHITE) },
    ), Signal(0))
    v.addView(contentPager, -1, dp(240f))
    // Same padding as in statsEntry, so 60dp of the 240dp height is padding.
    contentPager.setPadding(dp(10f), dp(40f), dp(10f), dp(20f))
    tabs.setupWithViewPager(contentPager)

    return rootScroll
}

// Icon and label on the left, value on the right.
private fun statEntry(icon: String, label: String, value: Signal<String>) = FrameLayout(App.context).also { view ->
    val h = HBox(8f)
    // The icon-and-label box is pinned left and the value pinned right, and both wrap their
    // content. FrameLayout does not separate its children, so a long label and a long value can
    // overlap.
    view.addView(h, frameLayoutParams(-2, -2, Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))

    val iconText = TextView(App.context).apply { text = icon }
    h.addView(iconText)
    iconText.setFontSize(17f)
    iconText.typeface = iconFont
    iconText.setTextColor(Color.DKGRAY)

    val labelText = TextView(App.context).apply { text = label }
    h.addView(labelText)
    labelText.setFontSize(15f)
    labelText.setTextColor(Color.DKGRAY)

    val valueText = TextView(App.context)
    // No text is set directly, so the value appears only through this binding.
    value.subscribeWeak(valueText, TextBinder)
    view.addView(valueText, frameLayoutParams(-2, -2, Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
    valueText.setFontSize(16f)
    valueText.setTextColor(Color.DKGRAY)
}

/**
 * Builds a white block with a title bar, a level bar, total XP on the left and inspiration and
 * cover counts on the right. The me signal feeds the level bar and total XP, and the user signal
 * feeds the title bar and both counts.
 */
fun statsHeader(me: Signal<Me>, user: Signal<UserResponse>): LinearLayout {
    return LinearLayout(App.context).apply {
        orientation = LinearLayout.VERTICAL
        setBackgroundColor(Color.WHITE)

        val titleBar = statsTopBar(user, Color.BLACK)
        v(titleBar, -1, -2, 10f, 10f, 4f)

        // Level bar: dark background, progress on top and the level text centered over it
        FrameLayout(App.context).also { lb ->
            addView(lb)
            lb.setPadding(0, dp(4f), 0, dp(10f))
            val background = View(App.context)
            // Children stack in add order: first a dark gray 18dp strip, then XpBar at the same
            // height over it, then the centered level text on top. Reordering these addView calls
            // changes which layer is drawn above the others.
            lb.addView(background, -1, dp(18f))
            background.setBackgroundColor(Color.DKGRAY)
            lb.v(XpBar(me), -1, dp(18f))
            val levelSignal = me.map(StatsLevelProgressText)
            val levelText = TextView(App.context)
            levelSignal.subscribeWeak(levelText, TextBinder)
            lb.addView(levelText, frameLayoutParams(-2, -2, Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f)))
            levelText.setTextColor(Color.WHITE)
            levelText.setFontSize(11f)
        }

        // The XP row has 10dp of padding on the left, right and bottom. The total XP column is
        // pinned left and the count columns are pinned right.
        val xp = FrameLayout(App.context).also {
            addView(it, linearLayoutParams(-1, -2, dp(0f), dp(0f), dp(0f), dp(0f)))
            it.setPadding(dp(10f), 0, dp(10f), dp(10f))
        }
        val xpb = LinearLayout(App.context).apply { orientation = LinearLayout.VERTICAL }
        xp.addView(xpb, frameLayoutParams(-2, -2, Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
        val totalXpLabel = TextView(App.context).apply { setText(R.string.total_xp) }
        xpb.addView(totalXpLabel)
        totalXpLabel.setTextColor(Color.GRAY)
        val totalXpSignal = me.map(StatsTotalXpText)
        val totalXp = TextView(App.context)
        totalXpSignal.subscribeWeak(totalXp, TextBinder)
        xpb.addView(totalXp)
        totalXp.setFontSize(24f)
        totalXp.setTextColor(Color.BLACK)

        LinearLayout(App.context).also { hb ->
            xp.addView(hb, frameLayoutParams(-2, -2, Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
            LinearLayout(App.context).also { b ->
                b.orientation = LinearLayout.VERTICAL
                hb.addView(b)
                // Only this first column gets 10dp of right padding, which spaces it from the
                // covers column beside it.
                b.setPadding(0, 0, dp(10f), 0)
                val label = TextView(App.context).apply { setText(R.string.inspirations_count) }
                b.addView(label)
                label.setTextColor(Color.GRAY)
                val countSignal = user.map(StatsInspirationsText)
                val count = TextView(App.context)
                countSignal.subscribeWeak(count, TextBinder)
                b.addView(count)
                count.setFontSize(24f)
                // Right gravity aligns the number with the right edge of its column, beneath the
                // label.
                count.gravity = Gravity.RIGHT
                count.setTextColor(Color.BLACK)
            }
            LinearLayout(App.context).also { b ->
                b.orientation = LinearLayout.VERTICAL
                hb.addView(b)
                val label = TextView(App.context).apply { setText(R.string.covers_count) }
                b.addView(label)
                label.setTextColor(Color.GRAY)
                // Built like the inspirations column except for its mapper and the lack of right
                // padding.
                val countSignal = user.map(StatsCoversText)
                val count = TextView(App.context)
                countSignal.subscribeWeak(count, TextBinder)
                b.addView(count)
                count.setFontSize(24f)
                count.gravity = Gravity.RIGHT
                count.setTextColor(Color.BLACK)
            }
        }
    }
}
