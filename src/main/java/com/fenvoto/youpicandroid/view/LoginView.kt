/*
 * Hosts the Join and Sign in tabs, a password-reset view and a loading overlay in one FrameLayout,
 * and implements LoginHandler by switching their visibility. After a successful login it calls
 * onLogin, resets the page stack to MainPage and may push PremiumPage for a new account.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.PremiumPage
import com.fenvoto.youpicandroid.util.PageTab
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.util.viewPager
import com.fenvoto.youpicandroid.view.layout.VBox

class LoginView(tab: Int, val onLogin: () -> Unit) : FrameLayout(App.context), LoginHandler {
    private val loginView: View
    private val passwordView: View
    private val loadOverlay: View

    override fun onLoad(loading: Boolean) {
        loadOverlay.visibility = if (loading) VISIBLE else GONE
    }

    override fun onForgot() {
        loginView.visibility = GONE
        passwordView.visibility = VISIBLE
    }

    override fun onForgotFinish() {
        loginView.visibility = VISIBLE
        passwordView.visibility = GONE
    }

    /**
     * onLogin runs before the stack reset. The premium check stops quietly when there is no
     * session id or the user is not in userCache. Example: an account made 30 minutes ago with
     * status 2 gets PremiumPage, while one with status 3 does not.
     */
    override fun onSession() {
        onLogin()
        App.activity?.controller?.resetStack(MainPage.open(0))
        val id = App.model.auth.currentSession?.id ?: return
        val user = App.model.resource.userCache.get(id)?.get() ?: return
        // Accounts created within the last hour without status bit 1 get the premium page
        if (user.created.time > System.currentTimeMillis() - 3600000
                && (user.status and 1) == 0
        ) {
            pushPage(PremiumPage.open())
        }
    }

    init {
        // Array order sets the tab indexes, 0 for Join and 1 for Sign in, which the tab argument
        // selects.
        val tabs = arrayOf(
                PageTab(R.string.join, { LoginArea(true, this) }),
                PageTab(R.string.signin, { LoginArea(false, this) })
        )
        loginView = v(VBox(2f, 4f), MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER, 0f, 0f, 0f, 0f) {
            val tabLayout = v(TabLayout(App.context), MATCH_PARENT, WRAP_CONTENT).apply {
                setBackgroundColor(Color.TRANSPARENT)
                setSelectedTabIndicatorColor(Color.BLACK)
                setTabTextColors(Color.GRAY, Color.BLACK)
                tabGravity = TabLayout.GRAVITY_CENTER
                tabMode = TabLayout.MODE_FIXED
            }
            tabLayout.setupWithViewPager(v(viewPager(tabs, Signal(tab)), MATCH_PARENT, dp(350f)))
        }
        // Stays hidden until onForgot shows it.
        passwordView = v(PasswordArea(this),
                MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER).apply {
            visibility = GONE
        }
        // Added last so it draws above both views. It is white at alpha 180 of 255, so the form
        // stays faintly visible under it.
        loadOverlay = FrameLayout(App.context).also { addView(it) }.apply {
            setBackgroundColor(Color.argb(180, 255, 255, 255))
            visibility = GONE
            v(LoadingIndicator(), WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
        }
    }
}
