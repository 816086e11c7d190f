/*
 * Checks the settings page reached from anna's profile tab: signing out, the three switches, the
 * terms and privacy web pages, and the feedback form. Every test starts with openSettings, which
 * asserts that SettingsPage is on top before any other tap.
 */
package com.fenvoto.youpicandroid

import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.PrivacyPage
import com.fenvoto.youpicandroid.page.type.SettingsPage
import com.fenvoto.youpicandroid.page.type.TermsPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.view.TabHost
import com.uservoice.uservoicesdk.UserVoice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stub.backend.StubBackend

class SettingsTest : AppHarness() {
    // Settings as a signed-in user reaches it: the own profile tab, then the settings button of its header
    private fun openSettings() {
        login("anna", "anna1234")
        launch()
        tap(Icons.tabProfile)
        waitFor("the settings button") { shows(Icons.settings) }
        tap(Icons.settings)
        assertEquals(SettingsPage, top().type)
    }

    @Test
    fun signOutReturnsToTheGuestApp() {
        openSettings()
        tap("Sign out")
        assertEquals(MainPage, top().type)
        // After sign-out the main page has two tabs, against four for a signed-in user, and the
        // "session" preferences are empty.
        assertEquals(2, all(TabHost::class.java).single().tabs.size)
        assertNull(App.model.auth.currentSession)
        assertTrue(App.context.getSharedPreferences("session", 0).all.isEmpty())
    }

    @Test
    fun switchesChangeTheBackendUser() {
        openSettings()
        // Destructuring takes the first three Switches in the order found, so their order on
        // screen decides which is notify, reports and nude.
        val (notify, reports, nude) = all(Switch::class.java)
        assertTrue(notify.isChecked && reports.isChecked && !nude.isChecked)
        tap(notify)
        // The first toggle's save is awaited before the other two are tapped; the wait below then
        // polls until the backend user shows all three changes.
        waitFor("the save") { toast() == "Changes saved" }
        tap(reports)
        tap(nude)
        waitFor("the backend user") { StubBackend.read { s -> s.user(101)!!.run { !mailNotify && !mailReport && showNude } } }
        val me = App.model.auth.currentSession!!.me
        // The session's own user must agree with the backend after the saves.
        assertTrue(!me.mailNotify && !me.mailReport && me.showNude)
    }

    @Test
    fun termsAndPrivacyOpenAsWebPages() {
        openSettings()
        for ((label, page, url) in listOf(Triple("Terms and conditions", TermsPage, "termconditions"), Triple("Privacy policy", PrivacyPage, "privacy"))) {
            tap(label)
            assertEquals(page, top().type)
            assertTrue(shows(label))
            // Only the end of the WebView's last loaded URL is checked, for example ending in
            // termconditions for the terms page.
            assertTrue(shadowOf(all(WebView::class.java).single()).lastLoadedUrl.endsWith(url))
            tap(Icons.back)
            assertEquals(SettingsPage, top().type)
        }
    }

    @Test
    fun feedbackReachesUserVoice() {
        openSettings()
        tap("Feedback")
        type(all(EditText::class.java).single { it.hint == "How can we help you?" }, "Love the app")
        tap("Send")
        // The second element of the last entry in UserVoice.sent holds the message text.
        assertEquals("Love the app", UserVoice.sent.last().second)
    }
}
