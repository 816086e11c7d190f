/*
 * Builds a page for editing the profile of the user with a given id. It takes that user from the
 * cache, or `noUser` when nothing is cached, and creates one `UserModifier` from it. The page
 * shows a dialog bar with cancel and save buttons above a scrolling `userEditor`, and both share
 * that modifier. On save, `apply` copies the user with the modifier's values, sends the copy
 * through `App.model.me.editUser` and closes the page. Only the id is stored, so `build` runs the
 * cache lookup again.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.ViewGroup
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.ImageUrl
import com.fenvoto.youpicandroid.model.Location
import com.fenvoto.youpicandroid.model.noUser
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.dialogBar
import com.fenvoto.youpicandroid.view.userEditor
import com.fenvoto.youpicandroid.view.userModifier
import com.fenvoto.youpicandroid.view.UserModifier
import com.fenvoto.youpicandroid.view.list.ScrollView

object UserEditorPage : Page.Type() {
    fun withId(id: Long): Page {
        val view = LinearLayout(App.context)
        view.orientation = LinearLayout.VERTICAL
        view.setBackgroundColor(Color.WHITE)

        // If the cache has no entry for this id, or `get()` returns null, the page edits `noUser`
        // instead.
        val user = App.model.resource.userCache[id]?.get() ?: noUser
        // The editor view and `apply` hold this same modifier, so the edits made in the view are
        // the values that save reads.
        val modifier = userModifier(user)

        view.v(dialogBar(
            title = string(R.string.profile_edit_title),
            left = string(R.string.cancel),
            right = string(R.string.save),
            leftClick = { popPage() },
            rightClick = { apply(user, modifier) }
        ))

        val scroll = ScrollView()
        view.addView(scroll, linearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
            dp(0f), dp(0f), dp(0f), dp(0f)))
        scroll.v(userEditor(user, modifier))

        return object : Page(this, view) {
            // `build` must read back exactly this one long.
            override fun store(parcel: Parcel) = parcel.writeLong(id)
        }
    }

    private fun apply(user: UserResponse, modifier: UserModifier) {
        val me = App.model.me

        // Fields not named here keep the values of the user captured when the page was built.
        val response = user.copy(
            categoryId = Categories.byIndex(modifier.category.value as Int).id,
            location = modifier.location.get() as Location?,
            job = modifier.job.value as String?,
            camera = modifier.camera.value as String?,
            site = modifier.site.value as String?,
            description = modifier.description.value as String, // Non-null
            // A blank display name is sent as no display name
            displayName = (modifier.display.value as String).let { if (it.isBlank()) null else it },
            cover = modifier.cover.get() as Long?,
            avatar = modifier.avatar.get() as ImageUrl?
        )

        // The callback reports the result only as a toast, after the page has already been popped.
        me.editUser(response) { ok ->
            if (ok) toast("Changes saved")
            else toast("Could not save changes")
        }

        // This runs right after the request starts, without waiting for `ok`, so the page closes
        // even if the save fails.
        popPage()
    }

    override fun build(parcel: Parcel) = withId(parcel.readLong())
}
