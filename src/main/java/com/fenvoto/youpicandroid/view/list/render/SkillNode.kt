/*
 * Renders a user's skills as a grid of rows: skillGridLayout gives the grid's layout and skillNode
 * builds one row. A row holds an endorse button, the endorsement count and the skill's category
 * name. It follows the skill cached under its id, so each update rewrites the texts, colours,
 * visibility and click handlers from the latest skill.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.SkillCategories
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.EndorsersPage
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.layout.HBox
import com.fenvoto.youpicandroid.view.list.layout.GridLayout
import com.fenvoto.youpicandroid.view.loginDialog

fun skillGridLayout() = GridLayout(dp(8f), 1f, 0f, 0f, tdp(44f))

/**
 * A skill with its endorsement count: tap to see the endorsers, + to endorse it
 */
fun skillNode(flow: Flow, id: Signal<Long>): View = HBox(6f, 6f).apply {
    setBackgroundColor(baseBackground)
    val endorse = v(iconButton(Icons.plus, blueColor, 18f))
    val count = v(TextView(App.context)) { setFontSize(16f) }
    val name = v(TextView(App.context)) {
        setTextColor(Color.DKGRAY)
        setFontSize(14f)
        setSingleLine()
        ellipsize = TextUtils.TruncateAt.END
    }
    // An id with no cached skill maps to a new Signal() rather than null. This row is the
    // subscription's owner and comes back as box.
    id.then { App.model.resource.skillCache[it] ?: Signal() }.subscribeWeak(this) { box, skill ->
        val own = App.model.me.isMe(skill.user)
        // The button shows a checkmark once the signed-in user has endorsed the skill and a plus
        // otherwise. It is hidden on the user's own skill.
        endorse.text = if (skill.endorsedByMe) Icons.checkmark else Icons.plus
        endorse.visibility = if (own) View.GONE else View.VISIBLE
        endorse.setOnClickListener {
            // Without a session the tap opens the login dialog. Otherwise it sends the opposite of
            // the current endorsedByMe, so a tap on the checkmark withdraws the endorsement.
            if (App.model.auth.currentSession == null) loginDialog(0) else App.model.event.endorse(skill.id, !skill.endorsedByMe)
        }
        count.text = skill.endorseCount.toString()
        // The count turns blue when the signed-in user is among the endorsers and grey otherwise.
        count.setTextColor(if (skill.endorsedByMe) blueColor else Color.GRAY)
        name.text = SkillCategories.byId(skill.categoryId).name
        // Tapping the row opens the endorsers page. It is passed the own flag, so that page knows
        // whether the skill belongs to the signed-in user.
        box.setOnClickListener { pushPage(EndorsersPage.forSkill(skill.id, skill.categoryId, own)) }
    }
}
