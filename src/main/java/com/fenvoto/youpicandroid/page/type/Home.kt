/*
 * Builds the home screen's tabs from a fixed list of tab descriptions. Each `HomeTab` pairs a
 * title resource with a visibility test on the user id and a factory that makes a white-backed
 * feed view. `addHomeTabs` keeps the tabs that pass the test and wraps each in a `PageTab` that
 * builds its view only when asked. It then installs them on the pager through a `PageAdapter`.
 * Only the first tab depends on the id: it needs an id above zero.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.AuthType
import com.fenvoto.youpicandroid.model.UserFlow
import com.fenvoto.youpicandroid.util.Pager
import com.fenvoto.youpicandroid.util.PageAdapter
import com.fenvoto.youpicandroid.util.PageTab
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.view.OnboardingHeader
import com.fenvoto.youpicandroid.view.loginHeader
import com.fenvoto.youpicandroid.view.needsOnboarding
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.GridLayout
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.render.feedRenderer

/**
 * The order here is the tab order, but pager indices count only the visible tabs. With user id 0
 * the home tab is dropped, so index 0 becomes the inspiration tab.
 */
private val pages = arrayOf(
        HomeTab(
                name = R.string.home,
                visible = { user -> user > 0 },
                view = { flowView(App.model.flow.forEndpoint("me/feed", "user_created" to meCreated(), authType = AuthType.`private`), feedRenderer, homeLayout(), header = if (needsOnboarding()) OnboardingHeader() else null).apply { setBackgroundColor(Color.WHITE) } },
        ),
        HomeTab(
                name = R.string.inspiration,
                visible = { true },
                view = { flowView(App.model.flow.forEndpoint("inspiration"), feedRenderer, homeLayout(), header = if (App.model.auth.currentSession == null) loginHeader() else null).apply { setBackgroundColor(Color.WHITE) } },
        ),
        HomeTab(
                name = R.string.hot,
                visible = { true },
                view = { flowView(App.model.flow.forEndpoint("multi", "ago" to "day", "order" to "best"), feedRenderer, homeLayout()).apply { setBackgroundColor(Color.WHITE) } },
        ),
        HomeTab(
                name = R.string.newest,
                visible = { true },
                view = { flowView(App.model.flow.forEndpoint("multi"), feedRenderer, homeLayout()).apply { setBackgroundColor(Color.WHITE) } },
        ),
        HomeTab(
                name = R.string.leaderboard,
                visible = { true },
                view = { flowView(App.model.user.leaderboard(UserFlow.Leaderboard), feedRenderer, GridLayout(8f.dp, varWidth = .95f, varHeight = 1.5f)).apply { setBackgroundColor(Color.WHITE) } },
        ),
        HomeTab(
                name = R.string.blogs_count,
                visible = { true },
                view = { flowView(App.model.flow.forEndpoint("blog/flow"), feedRenderer, homeLayout()).apply { setBackgroundColor(Color.WHITE) } }
        ),
)

/**
 * Each call returns a new layout, so tabs never share one layout object.
 */
private fun homeLayout(repeat: Int = 0) = LinearLayout(repeat)

/**
 * Takes the current session's id, looks it up in the user cache and returns that user's creation
 * time; each `?.` step turns a missing value into null.
 */
private fun meCreated() =
        App.model.auth.currentSession
                ?.let { App.model.resource.userCache.get(it.id) }
                ?.get()?.created?.time

/**
 * Public entry point that hides the `HomeHeader` type; `HomePage` passes the pager and the height
 * in pixels.
 */
fun homeHeader(pager: Pager, height: Int): View = HomeHeader(pager, height)

fun addHomeTabs(user: Long, pager: ViewPager) {
    // The user id is checked once when filtering and passed again to each tab's view factory when
    // its view is built.
    pages.filter { it.visible(user) }.map { PageTab(it.name) { it.view(user) } }.also {
        pager.adapter = PageAdapter(it.toTypedArray())
    }
}
