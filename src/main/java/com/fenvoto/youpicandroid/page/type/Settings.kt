/*
 * Builds the settings screen as a vertical list of rows inside a white scroll view and returns it.
 * Three rows pair a label with a switch whose state is derived from the current auth session.
 * Toggling a switch first writes the new value into the local session, then posts it to the
 * backend's /me/edit endpoint and hands the value from before the toggle, the new value and the
 * client to a save callback. The remaining rows are plain buttons that open the terms or privacy
 * page, launch the UserVoice contact form, or log out. onSave turns a save outcome into a short
 * toast.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.LinearLayout.VERTICAL
import android.widget.Switch
import android.widget.TextView

import com.google.gson.JsonObject
import com.uservoice.uservoicesdk.UserVoice
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.AuthType
import com.fenvoto.youpicandroid.model.backendUrl
import com.fenvoto.youpicandroid.model.backendVersion
import com.fenvoto.youpicandroid.model.versionHeader
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.fontSize
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.selectableItemBackground
import com.fenvoto.youpicandroid.util.switch_
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.util.divider
import com.fenvoto.youpicandroid.view.list.ScrollView

import okhttp3.Request

/**
 * Builds a fresh view tree on each call; every row is appended to one vertical LinearLayout, so
 * rows appear in the order they are added below.
 */
fun settingsView(): ScrollView {

    val view = ScrollView()
    // The scroll view fills its parent in both directions.
    view.layoutParams = layoutParams(MATCH_PARENT, MATCH_PARENT)
    view.setBackgroundColor(Color.WHITE)

    val content = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    view.addView(content)
    // Only horizontal padding of 16dp is set, so the first row starts flush with the top edge.
    content.setPadding(dp(16f), 0, dp(16f), 0)

    // This one session source feeds the signals of all three switches, so each switch reflects
    // whatever session is current.
    val mySession = App.model.auth.session

    // Row: mail notifications
    val notifySignal = map(mySession, SettingsMailNotify)
    val notifyRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val notifyFrame = FrameLayout(App.context)
    notifyRow.addView(notifyFrame, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(0f)))
    val notifyText = TextView(App.context).apply {
        setText(R.string.receive_noti)
    }
    // The label's fixed 60dp height sets the row height, because the switch wraps its content and
    // is centred vertically against it.
    notifyFrame.addView(notifyText, frameLayoutParams(WRAP_CONTENT, dp(60f), Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
    notifyText.fontSize = 16f
    notifyText.setTextColor(Color.BLACK)
    notifyText.gravity = Gravity.CENTER_VERTICAL
    // switch_ builds the switch from the signal; the listener below handles the user's edits in
    // the other direction.
    val notifySwitch: Switch = switch_(notifySignal)
    notifyFrame.addView(notifySwitch, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
    notifySwitch.setOnCheckedChangeListener { _, isChecked ->
        val me = App.model.me
        val currentSession = me.auth.currentSession
        // Update locally first; keep the previous user data for the callback
        val meInfo = if (currentSession != null) {
            // copy builds a new session and user object, so currentSession.me still holds the old
            // values; for a switch turned on, the session now says true while meInfo.mailNotify is
            // still false.
            me.auth.session.update(currentSession.copy(me = currentSession.me.copy(mailNotify = isChecked)))
            currentSession.me
        } else {
            null
        }
        // With no current session nothing is sent and the local session is left untouched.
        if (meInfo != null) {
            // This is the value before the toggle, passed to the callback alongside isChecked.
            val mailNotify = meInfo.mailNotify
            // Only the one changed field is sent, not the whole user record.
            val info = JsonObject().apply {
                addProperty("mailNotify", isChecked)
            }
            val client = me.model.client
            // With authType fixed to private, both checks below pass, so the session id and token
            // are always read and each is null only when the client has no current session.
            val authType = AuthType.`private`
            val url = backendUrl
            val version = backendVersion
            val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
            val token = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
            // The id and token travel as query parameters built by createQuery, and the backend
            // version goes in a header.
            val request = Request.Builder()
                .url(url + "/me/edit" + client.createQuery("context_id" to contextId, "session_token" to token))
                .addHeader(versionHeader, version)
            // The one-field object is nested under the "info" key of the JSON body.
            request.post(client.jsonBody("info" to info))
            // The call is queued asynchronously, so the listener returns at once and the result
            // reaches only the callback.
            client.http.newCall(request.build())
                .enqueue(SettingsMailNotifySaveCallback(client, mailNotify, me, isChecked))
        }
    }
    // The divider is added after the frame, so it sits under the label and switch.
    notifyRow.v(divider(Color.LTGRAY))
    content.v(notifyRow)

    // Row: mail reports
    val reportsSignal = map(mySession, SettingsMailReport)
    val reportsRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val reportsFrame = FrameLayout(App.context)
    reportsRow.addView(reportsFrame, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(0f)))
    val reportsText = TextView(App.context).apply {
        setText(R.string.receive_reports)
    }
    reportsFrame.addView(reportsText, frameLayoutParams(WRAP_CONTENT, dp(60f), Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
    reportsText.fontSize = 16f
    reportsText.setTextColor(Color.BLACK)
    reportsText.gravity = Gravity.CENTER_VERTICAL
    val reportsSwitch: Switch = switch_(reportsSignal)
    reportsFrame.addView(reportsSwitch, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
    // Follows the same steps as the notification switch, for the mailReport field and its own save
    // callback.
    reportsSwitch.setOnCheckedChangeListener { _, isChecked ->
        val me = App.model.me
        val currentSession = me.auth.currentSession
        val meInfo = if (currentSession != null) {
            me.auth.session.update(currentSession.copy(me = currentSession.me.copy(mailReport = isChecked)))
            currentSession.me
        } else {
            null
        }
        if (meInfo != null) {
            // Read from the pre-update user object, so it is the setting's value before this
            // toggle.
            val mailReport = meInfo.mailReport
            val info = JsonObject().apply {
                addProperty("mailReport", isChecked)
            }
            val client = me.model.client
            val authType = AuthType.`private`
            val url = backendUrl
            val version = backendVersion
            val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
            val token = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
            val request = Request.Builder()
                .url(url + "/me/edit" + client.createQuery("context_id" to contextId, "session_token" to token))
                .addHeader(versionHeader, version)
            request.post(client.jsonBody("info" to info))
            client.http.newCall(request.build())
                .enqueue(SettingsMailReportSaveCallback(client, mailReport, me, isChecked))
        }
    }
    reportsRow.v(divider(Color.LTGRAY))
    content.v(reportsRow)

    // Row: show nude content
    val nudeSignal = map(mySession, SettingsShowNude)
    val nudeRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val nudeFrame = FrameLayout(App.context)
    nudeRow.addView(nudeFrame, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(0f)))
    val nudeText = TextView(App.context).apply {
        setText(R.string.show_nude)
    }
    nudeFrame.addView(nudeText, frameLayoutParams(WRAP_CONTENT, dp(60f), Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
    nudeText.fontSize = 16f
    nudeText.setTextColor(Color.BLACK)
    nudeText.gravity = Gravity.CENTER_VERTICAL
    val showNudeSwitch: Switch = switch_(nudeSignal)
    nudeFrame.addView(showNudeSwitch, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_VERTICAL or Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
    // Follows the same steps again, for the showNude field.
    showNudeSwitch.setOnCheckedChangeListener { _, isChecked ->
        val me = App.model.me
        val currentSession = me.auth.currentSession
        val meInfo = if (currentSession != null) {
            me.auth.session.update(currentSession.copy(me = currentSession.me.copy(showNude = isChecked)))
            currentSession.me
        } else {
            null
        }
        if (meInfo != null) {
            // Again the value before the toggle, given to SettingsShowNudeSaveCallback with the
            // new one.
            val showNude = meInfo.showNude
            val info = JsonObject().apply {
                addProperty("showNude", isChecked)
            }
            val client = me.model.client
            val authType = AuthType.`private`
            val url = backendUrl
            val version = backendVersion
            val contextId = if (authType != AuthType.none) client.model.auth.currentSession?.id else null
            val token = if (authType == AuthType.`private`) client.model.auth.currentSession?.token else null
            val request = Request.Builder()
                .url(url + "/me/edit" + client.createQuery("context_id" to contextId, "session_token" to token))
                .addHeader(versionHeader, version)
            request.post(client.jsonBody("info" to info))
            client.http.newCall(request.build())
                .enqueue(SettingsShowNudeSaveCallback(client, showNude, me, isChecked))
        }
    }
    nudeRow.v(divider(Color.LTGRAY))
    content.v(nudeRow)

    val termsRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val termsButton = Button(App.context).apply {
        setText(R.string.terms)
    }
    // Button rows are full width and 60dp tall, matching the height of the switch rows.
    termsRow.addView(termsButton, linearLayoutParams(MATCH_PARENT, dp(60f)))
    // Gives the button the shared selectable background instead of the default button look.
    termsButton.setBackgroundDrawable(selectableItemBackground)
    termsButton.setOnClickListener {
        // Each click creates a new terms page and pushes it.
        pushPage(TermsPage.create())
    }
    termsRow.v(divider(Color.LTGRAY))
    content.v(termsRow)

    val privacyRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val privacyButton = Button(App.context).apply {
        setText(R.string.privacy)
    }
    privacyRow.addView(privacyButton, linearLayoutParams(MATCH_PARENT, dp(60f)))
    privacyButton.setBackgroundDrawable(selectableItemBackground)
    privacyButton.setOnClickListener {
        // Each click creates a new privacy page and pushes it.
        pushPage(PrivacyPage.create())
    }
    privacyRow.v(divider(Color.LTGRAY))
    content.v(privacyRow)

    val feedbackRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val feedbackButton = Button(App.context).apply {
        setText(R.string.feedback)
    }
    feedbackRow.addView(feedbackButton, linearLayoutParams(MATCH_PARENT, dp(60f)))
    feedbackButton.setBackgroundDrawable(selectableItemBackground)
    feedbackButton.setOnClickListener {
        // Opens the UserVoice contact form on top of the app's activity.
        UserVoice.launchContactUs(App.activity);
    }
    feedbackRow.v(divider(Color.LTGRAY))
    content.v(feedbackRow)

    val signoutRow = LinearLayout(App.context).apply {
        orientation = VERTICAL
    }
    val signoutButton = Button(App.context).apply {
        setText(R.string.signout)
    }
    signoutRow.addView(signoutButton, linearLayoutParams(MATCH_PARENT, dp(60f)))
    signoutButton.setBackgroundDrawable(selectableItemBackground)
    signoutButton.setOnClickListener {
        // Logs out at once, with no confirmation step.
        App.model.auth.logout()
    }
    signoutRow.v(divider(Color.LTGRAY))
    content.v(signoutRow)

    return view
}

internal fun onSave(isSuccess: Boolean) {
    // Chooses the toast text from the outcome alone, so a success and a failure for any of the
    // three settings show the same two messages.
    toast(if (isSuccess) "Changes saved" else "There was an error saving the setting")
}
