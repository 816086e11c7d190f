/*
 * Checks the first screen: the onboarding page when there is no session, and the main page with
 * four tabs after login. One cover is added to the backend before launch, and the CoverFader must
 * then hold three cover images. Going to Explore and back must keep those three images with one
 * visible.
 */
package com.fenvoto.youpicandroid

import android.view.View
import com.fenvoto.youpicandroid.page.type.CoverFader
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.OnboardingPage
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.TabHost
import org.junit.Assert.assertEquals
import org.junit.Test
import stub.backend.Cover
import stub.backend.StubBackend

class StartTest : AppHarness() {
    @Test
    fun withoutASessionTheWelcomeScreenShows() {
        launch()
        assertEquals(OnboardingPage, activity.controller!!.pages.last().type)
        assert(shows("Explore") && shows("Sign in"))
    }

    @Test
    fun theWelcomeScreenComesBackWithItsThreeCovers() {
        // 86400000 ms is one day, so this cover is dated two days before the backend's now.
        StubBackend.read { s -> s.covers += Cover(203, s.now - 2 * 86400000L) }
        launch()
        val fader = all(CoverFader::class.java).single()
        fun covers() = views(fader).filterIsInstance<ImageView>()
        waitFor("the covers") { covers().size == 3 }
        tap("Explore")
        assertEquals(MainPage, activity.controller!!.pages.last().type)
        activity.onBackPressed()
        settle()
        assertEquals(OnboardingPage, activity.controller!!.pages.last().type)
        assertEquals(3, covers().size)
        // After the return, exactly one of the three covers is visible.
        assertEquals(1, covers().count { it.visibility == View.VISIBLE })
    }

    @Test
    fun withAStoredSessionTheMainPageShowsItsFourTabs() {
        login("anna", "anna1234")
        launch()
        assertEquals(MainPage, activity.controller!!.pages.last().type)
        assertEquals(4, all(TabHost::class.java).single().tabs.size)
    }
}
