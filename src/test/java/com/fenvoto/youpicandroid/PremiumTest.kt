/*
 * Checks that the Premium plan is bought only after Billing approves the "courses1m" product, and
 * that a member sees their membership from the profile. The first payment runs before any approval
 * and must leave hasPremium false with a failure toast. After Billing.approve, the same
 * payForPremiumChapter path leads to the welcome screen and unlocks Start. The test then signs in
 * as anna and checks what GET PREMIUM shows.
 */
package com.fenvoto.youpicandroid

import billing.Billing
import com.fenvoto.youpicandroid.page.type.CreatorHeader
import com.fenvoto.youpicandroid.util.Icons
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import stub.backend.StubBackend

class PremiumTest : AppHarness() {
    // Up next on the Learn tab is a premium chapter; its button leads to the plans and the Premium plan's payment
    private fun payForPremiumChapter() {
        waitFor("the premium chapter") { shows("Try it now") }
        tap("Try it now")
        assert(shows("Upgrade your account") && shows("$19.99 billed monthly"))
        tap("Buy Premium")
        tap("Pay")
    }

    @Test
    fun plansArePaidOnlyWhenTheStoreApprovesAndSubscribersSeeTheirSubscription() {
        // Marks progress(102, 11) and progress(102, 12) finished at the backend's current time
        // before login, so this state is in place when the app first loads it.
        StubBackend.read { s -> s.progress(102, 11).finished = s.now; s.progress(102, 12).finished = s.now }
        login("ben", "ben12345")
        launch()
        tap(Icons.tabCourse)
        payForPremiumChapter()
        assertEquals("The payment did not go through", toast())
        assertFalse(shows("Welcome to FenvoTo Premium!") || App.model.me.hasPremium())
        tap(Icons.close)
        tap("SKIP")
        assert(shows("Try it now"))

        // Only after this approval does the same payment path succeed; the first attempt above
        // depended on the approval being absent.
        Billing.approve("courses1m")
        payForPremiumChapter()
        waitFor("the welcome") { shows("Welcome to FenvoTo Premium!") }
        // the premium chapter under the open pages now offers Start
        assert(App.model.me.hasPremium() && roots().flatMap { views(it) }.any { text(it) == "Start" })

        StubBackend.read { s -> s.user(101)!!.nextUpload = s.now + 3600_000 }
        login("anna", "anna1234")
        launch()
        tap(Icons.tabProfile)
        tap(all(CreatorHeader::class.java).first())
        tap("GET PREMIUM")
        assert(shows("You are a FenvoTo Premium member"))
    }
}
