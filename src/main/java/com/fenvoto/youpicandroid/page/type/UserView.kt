/*
 * Lays out a profile in two parts: a 180dp header frame, and below it tabs bound to a three-page
 * pager that is given the tab signal. Everything that depends on the user reads one user signal,
 * and each subscription is tied weakly to the view it updates. The back button appears only when
 * the page type is UserPage. The edit, stats, inbox, work and settings buttons appear only on the
 * signed-in user's own profile, while the more button is always there.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.PageTab
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.textView
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.util.viewPager
import com.fenvoto.youpicandroid.view.FollowButton
import com.fenvoto.youpicandroid.view.MiniHeaderName
import com.fenvoto.youpicandroid.view.UserAvatarLarge
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.BoxLayout
import com.fenvoto.youpicandroid.view.layout.alignCenter
import com.fenvoto.youpicandroid.view.premiumCrown
import com.fenvoto.youpicandroid.view.userCover

/**
 * A profile: the cover with avatar, name, follow and top buttons over the activity, portfolio and bio tabs
 */
class UserView(id: Long, tab: Signal<Int>, type: Page.Type) : BoxLayout(true, 0f, 0f, alignCenter) {
    init {
        setBackgroundColor(Color.WHITE)
        val user = App.model.resource.user(id)
        val header = v(FrameLayout(App.context), -1, dp(180f))
        // The cover follows the user. When the cover id changes, the image signal switches, and a
        // user without a cover gets an empty signal.
        header.v(userCover(user then { u -> u.cover?.let { App.model.resource.image(it) } ?: Signal() }), -1, -1, Gravity.TOP)
        if (type == UserPage) header.v(topButton(Icons.back, 24f), dp(48f), dp(48f), Gravity.TOP or Gravity.LEFT).onClick { popPage() }

        val buttons = header.v(HBox(), -2, dp(48f), Gravity.TOP or Gravity.RIGHT)
        // Each pair maps an icon to a page factory that is called on tap, so every press builds a
        // new page.
        if (App.model.me.isMe(id)) listOf<Pair<String, () -> Page>>(
                Icons.edit to { UserEditorPage.withId(id) }, Icons.stats to StatsPage::open, Icons.message to InboxPage::open,
                Icons.work to WorkPage::open, Icons.settings to SettingsPage::create).forEach { (icon, page) ->
            buttons.v(topButton(icon, 22f), dp(44f), -1).onClick { pushPage(page()) }
        }
        val more = buttons.v(topButton(Icons.more, 22f), dp(44f), -1)
        // Rebinds the click on each user update, so the menu gets the latest name and header name.
        user.subscribeWeak(more) { view, u -> view.onClick { moreMenu(it, id, u.name.orEmpty(), MiniHeaderName(u).orEmpty()) } }

        val info = header.v(HBox(12f, 12f), -1, -2, Gravity.BOTTOM, right = 112f)
        val avatar = info.v(UserAvatarLarge(ImageSize.small, false), dp(64f), dp(64f))
        user.subscribeWeak(avatar) { view, u -> view.update(u) }
        info.v(textView(user.map(MiniHeaderName))).apply {
            setTextColor(Color.WHITE)
            setFontSize(18f)
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.END
        }
        info.v(premiumCrown(user), dp(24f), dp(24f))
        header.v(FollowButton(Color.WHITE), -2, -2, Gravity.BOTTOM or Gravity.RIGHT, right = 12f, bottom = 28f).subscribeTo(user)

        // Fixed mode spreads the three tabs across the width, unlike the scrollable strip in
        // HomeHeader.
        val tabs = v(TabLayout(App.context), -1, -2).apply {
            tabMode = TabLayout.MODE_FIXED
            setSelectedTabIndicatorColor(Color.BLACK)
            setTabTextColors(Color.GRAY, Color.BLACK)
        }
        tabs.setupWithViewPager(v(viewPager(arrayOf(
                PageTab(R.string.user_activity) { activityPage(id) { it } },
                PageTab(R.string.user_portfolio) {
                    // The portfolio needs the loaded user, so it is added on an emission. The
                    // childCount check stops later updates from adding it a second time.
                    FrameLayout(App.context).apply { user.subscribeWeak(this) { f, u -> if (f.childCount == 0) f.addView(portfolioPage(id, u) { it }) } }
                },
                PageTab(R.string.user_bio) { bioPage(id) { it } }), tab), -1, -1))
    }
}
