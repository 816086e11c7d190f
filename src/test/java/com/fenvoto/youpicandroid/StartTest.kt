package com.fenvoto.youpicandroid

import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.OnboardingPage
import com.fenvoto.youpicandroid.view.TabHost
import org.junit.Assert.assertEquals
import org.junit.Test

class StartTest : AppHarness() {
    @Test
    fun withoutASessionTheWelcomeScreenShows() {
        launch()
        assertEquals(OnboardingPage, activity.controller!!.pages.last().type)
        assert(shows("Explore") && shows("Sign in"))
    }

    @Test
    fun withAStoredSessionTheMainPageShowsItsFourTabs() {
        login("anna", "anna1234")
        launch()
        assertEquals(MainPage, activity.controller!!.pages.last().type)
        assertEquals(4, all(TabHost::class.java).single().tabs.size)
    }
}
