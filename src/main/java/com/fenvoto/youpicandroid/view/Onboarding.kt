/*
 * Builds the signed-out header whose two buttons open the login dialog, decides whether a recent
 * account still needs onboarding, and creates three onboarding cards for following, uploading and
 * profile details. Each card factory gives OnboardingNode a lambda that builds its clickable body
 * and a Boolean signal mapped from App.model.me.user. OnboardingNode calls that lambda only while
 * the signal is false. The finish rules of the three cards match the three checks in
 * needsOnboarding: ten follows, at least one picture, and hasInfo.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.UserFlow
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.UserEditorPage
import com.fenvoto.youpicandroid.page.type.UserFlowPage
import com.fenvoto.youpicandroid.page.type.openUpload
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.layout.VBox

/**
 * Returns a white vertical box holding a title and a row of two bordered buttons of width
 * dp(120f); Join calls loginDialog with 0 and Sign in with 1.
 */
fun loginHeader(): VBox {
    val top = VBox(24f, 24f)
    top.setBackgroundColor(Color.WHITE)
    with(top) {
        val title = TextView(App.context).also() {
            it.text = "Get started with FenvoTo"
            v(it)
        }
        title.setFontSize(26f)
        title.setTextColor(Color.DKGRAY)

        val buttons = HBox(24f)
        v(buttons)
        val joinButton = borderButton(Signal("Join"), Color.WHITE,
                blueColor, 18f, 0f)
        buttons.v(joinButton, dp(120f))
        joinButton.setOnClickListener {
            loginDialog(0)
        }
        val loginButton = borderButton(Signal("Sign in"), Color.WHITE,
                blueColor, 18f, 0f)
        buttons.v(loginButton, dp(120f))
        loginButton.setOnClickListener {
            loginDialog(1)
        }
    }
    return top
}

/**
 * The cutoff 1209600000 ms equals 14 × 24 × 3600 × 1000. Such an account still needs onboarding
 * while any card is unfinished: fewer than 10 follows, no pictures, or no profile info. Returns
 * false when there is no session or no cached response for its id. Example: a 3 day old account
 * with 12 follows, 5 pictures and a job set gives false.
 */
fun needsOnboarding(): Boolean {
    // Only accounts created within the last 14 days are considered
    val needed = App.model.auth.currentSession?.let() { session ->
        App.model.resource.userCache[session.id]?.get()?.let() { resp ->
            System.currentTimeMillis() - 1209600000L < resp.created.time &&
                    (resp.count.following < 10 || resp.count.pictures == 0 ||
                            !resp.hasInfo())
        }
    }
    return needed ?: false
}

/**
 * True when any of job, site, camera or description has non-blank text, a location is set, or
 * categoryId is positive; the profile card also uses this as its finished test.
 */
private fun UserResponse.hasInfo(): Boolean {
    return !job.isNullOrBlank() || !site.isNullOrBlank() || !camera.isNullOrBlank() ||
            !description.isNullOrBlank() || location != null || categoryId > 0
}

/**
 * The card counts as finished at 10 or more follows, the point where all ten icons below are blue.
 */
fun onboardingFollowNode(): OnboardingNode {
    return OnboardingNode("CUSTOMIZE YOUR FEED", {
        val box = VBox(4f)
        box.setOnClickListener {
            pushPage(UserFlowPage.forFlow(UserFlow.Leaderboard))
        }
        with(box) {
            val big = TextField()
            big.text = "Follow 10 photographers"
            v(big)
            big.color = Color.GRAY
            big.fontSize = 14f
            val smallBox = HBox()
            v(smallBox)
            (0..9).forEach { index ->
                val followIcon = TextView(App.context)
                followIcon.text = Icons.notiFollow
                smallBox.v(followIcon)
                subscribeWeak(App.model.me.user, followIcon) { el, user ->
                    el.setTextColor(if (user.count.following > index)
                        blueColor else Color.GRAY)
                }
                followIcon.typeface = iconFont
                followIcon.setFontSize(20f)
            }
        }
        box
    }, App.model.me.user.map { user -> user.count.following >= 10 })
}

/**
 * Finished as soon as the current user has at least one picture; a tap anywhere on the row calls
 * openUpload.
 */
fun onboardingUploadNode(): OnboardingNode {
    return OnboardingNode("UPLOAD YOUR FIRST PHOTO", {
        val box = HBox(6f)
        box.setOnClickListener {
            openUpload()
        }
        with(box) {
            v(iconButton(Icons.upload, blueColor, 34f))
            val description = TextField()
            description.text = "Upload a photo"
            v(description)
            description.color = blueColor
            description.fontSize = 16f
        }
        box
    }, App.model.me.user.map { user -> user.count.pictures > 0 })
}

fun onboardingInfoNode(): OnboardingNode {
    return OnboardingNode("PROFILE INFORMATION", {
        val box = HBox(6f)
        // The listener is attached only if a session exists when the body is built; without one
        // the row has no click action.
        App.model.auth.currentSession?.let() { session ->
            box.setOnClickListener {
                pushPage(UserEditorPage.withId(session.id))
            }
        }
        with(box) {
            v(iconButton(Icons.add, blueColor, 34f))
            val description = TextField()
            description.text = "Add a biography"
            v(description)
            description.color = blueColor
            description.fontSize = 16f
        }
        box
    }, App.model.me.user.map(UserResponse::hasInfo))
}
