/*
 * Robolectric tests that drive the welcome screen and login dialog through AppHarness against the
 * stub backend. They cover guest entry through Explore, joining with a retry after a taken
 * username, password sign-in, the three social sign-ins and a password reset. Each test checks the
 * app state (pages, tab count, current session, toasts) and, where an account is touched, the data
 * the stub backend stored.
 */
package com.fenvoto.youpicandroid

import android.view.View
import android.widget.EditText
import com.facebook.AccessToken
import com.fenvoto.youpicandroid.page.type.MainPage
import com.fenvoto.youpicandroid.page.type.PremiumPage
import com.fenvoto.youpicandroid.view.LoginArea
import com.fenvoto.youpicandroid.view.LoginView
import com.fenvoto.youpicandroid.view.TabHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stub.backend.StubBackend

class AccountTest : AppHarness() {
    /**
     * Takes the first shown EditText with that hint under root, and throws when there is none.
     */
    private fun field(root: View, hint: String) = all(EditText::class.java, root).first { it.hint == hint }

    // The login dialog from the welcome screen: "Get started" opens it on Join, "Sign in" on Sign in
    private fun loginForm(withEmail: Boolean): View {
        launch()
        tap(if (withEmail) "Get started" else "Sign in")
        // Both dialog variants use LoginArea. The one with an Email field is the Join form, so the
        // area is chosen by whether its Email presence matches withEmail.
        return all(LoginArea::class.java).first { a -> all(EditText::class.java, a).any { it.hint == "Email" } == withEmail }
    }

    // The signed-in app, under the upgrade page for a new account
    private fun signedInApp(new: Boolean): Long {
        // Waits for both the main page on the stack and a live session, since either can appear
        // first.
        waitFor("the signed-in app") { activity.controller!!.pages.any { it.type == MainPage } && App.model.auth.currentSession != null }
        val pages = activity.controller!!.pages
        // A new account ends with PremiumPage above MainPage, while an existing one leaves only
        // MainPage.
        assertEquals(listOf(MainPage) + if (new) listOf(PremiumPage) else listOf(), pages.map { it.type })
        // A signed-in app has four tabs, against the guest's two checked in
        // exploreOpensTheGuestApp.
        assertEquals(4, (pages[0].content as TabHost).tabs.size)
        assertTrue(all(LoginView::class.java).isEmpty())
        return App.model.auth.currentSession!!.id
    }

    @Test
    fun exploreOpensTheGuestApp() {
        launch()
        assertTrue(shows("Be inspired"))
        // The welcome titles rotate: this waits until the second title has replaced the first.
        waitFor("the next title") { shows("Be better") && !shows("Be inspired") }
        tap("Explore")
        assertEquals(MainPage, top().type)
        assertEquals(2, all(TabHost::class.java).single().tabs.size)
        assertNull(App.model.auth.currentSession)
    }

    @Test
    fun joinCreatesTheAccountAndRefusesATakenName() {
        val form = loginForm(true)
        type(field(form, "Username"), "anna")
        type(field(form, "Email"), "dora@example.com")
        type(field(form, "Password"), "dora1234")
        tap(find("Join", form))
        waitFor("the taken-name toast") { toast() == "This username is already taken" }
        // The same form is retried with a free username; the other fields keep their typed values.
        type(field(form, "Username"), "dora")
        tap(find("Join", form))
        val id = signedInApp(true)
        // Confirms the stub backend stored the typed email for the new account.
        assertEquals("dora@example.com", StubBackend.read { s -> s.user(id)!!.email })
    }

    @Test
    fun signInTakesTheRightPasswordOnly() {
        val form = loginForm(false)
        type(field(form, "Username"), "ben")
        type(field(form, "Password"), "wrong")
        tap(find("Sign in", form))
        waitFor("the wrong-password toast") { toast() == "Wrong username or password" }
        // A rejected password must not leave a session behind.
        assertNull(App.model.auth.currentSession)
        type(field(form, "Password"), "ben12345")
        tap(find("Sign in", form))
        assertEquals(102L, signedInApp(false))
    }

    /**
     * The stub sign-in asks for an account name in a dialog. Each provider creates a new account,
     * so signedInApp expects the upgrade page, and the backend must record the account under that
     * provider.
     */
    private fun social(label: String, provider: String) {
        val form = loginForm(false)
        tap(find(label, form))
        type(all(EditText::class.java).first { it.hint == "Account" }, "erik@example.com")
        tap("OK")
        val id = signedInApp(true)
        assertEquals("erik@example.com", StubBackend.read { s -> s.user(id)!!.social[provider] })
    }

    @Test
    fun facebookSignIn() {
        AccessToken.setCurrentAccessToken(null)  // a device that never signed in to Facebook
        social("Sign in with Facebook", "facebook")
    }

    @Test
    fun googleSignIn() = social("Sign in with Google", "google")

    @Test
    fun twitterSignIn() = social("Sign in with Twitter", "twitter")

    @Test
    fun forgotPasswordRequestsAReset() {
        val form = loginForm(false)
        tap(find("Forgot password?", form))
        type(all(EditText::class.java).single { it.hint == "Email" }, "carla@example.com")
        tap("Reset password")
        waitFor("the reset toast") { toast()?.startsWith("We have sent you an email") == true }
        // Exactly one reset must be recorded, for the user with id 103.
        assertEquals(listOf(103L), StubBackend.read { s -> s.resets.map { it.user } })
        // The login form stays open after the reset request.
        assertTrue(form.isShown)
    }
}
