/*
 * Builds the profile editing form. userModifier copies a UserResponse into a new UserModifier.
 * userEditor lays out label and input pairs, each built from one of that modifier's fields, so
 * edits go into the modifier the caller passes in. Avatar and cover pickers sit in a row at the
 * top. Below them come the text fields, an expertise block with a category spinner and a location
 * editor, and a description field.
 */
package com.fenvoto.youpicandroid.view

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.data.Category
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.spinner
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v

fun userModifier(res: UserResponse) = UserModifier().apply {
    location.update(res.location)
    // The modifier keeps the category's index, not its id. The spinner in userEditor is built from
    // Categories.list together with m.category.
    category.update(Categories.byId(res.categoryId).index)
    job.update(res.job)
    camera.update(res.camera)
    site.update(res.site)
    description.update(res.description)
    // A missing display name becomes an empty string, while a missing avatar or cover below leaves
    // that modifier field untouched.
    display.update(res.displayName ?: "")
    res.avatar?.let(avatar::update)
    res.cover?.let { cover.update(it) }
}

fun userEditor(res: UserResponse, m: UserModifier) = LinearLayout(App.context).apply {
    orientation = LinearLayout.VERTICAL
    // This value is derived once and shared: the cover view subscribes to it and both column click
    // handlers receive it, so they all follow m.cover.
    val coverImage = then(m.cover, { App.model.resource.image(it) })
    setPadding(dp(16f), dp(10f), dp(16f), 0)

    // Avatar and cover pickers side by side
    val row = LinearLayout(App.context)
    addView(row, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(0f)))
    row.apply {
        // 110 dp is both the avatar's side and the cover preview's height, which keeps the two
        // columns level.
        val avatarSize = dp(110f)

        val avatarColumn = LinearLayout(App.context)
        avatarColumn.orientation = LinearLayout.VERTICAL
        addView(avatarColumn)
        avatarColumn.apply {
            v(TextView(App.context).apply { setText(R.string.edit_profile_photo) }, MATCH_PARENT, WRAP_CONTENT, 0f, 0f, 0f, 8f)
            val avatar = UserAvatar(null, ImageSize.small, false)
            addView(avatar, linearLayoutParams(avatarSize, avatarSize, dp(0f), dp(0f), dp(0f), dp(0f)))
            avatar.update(res)
            // The listener is set on the whole column, so tapping the label also triggers it. It
            // receives the avatar view and its size.
            setOnClickListener(CoverPermissionClick(this, avatar, avatarSize, coverImage, m, res))
        }

        val coverColumn = LinearLayout(App.context)
        coverColumn.orientation = LinearLayout.VERTICAL
        addView(coverColumn, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(16f), dp(0f), dp(0f), dp(0f)))
        coverColumn.apply {
            v(TextView(App.context).apply { setText(R.string.edit_profile_cover) }, MATCH_PARENT, WRAP_CONTENT, 0f, 0f, 0f, 8f)
            val cover = ImageView(ImageSize.medium, fill = true, onClick = null)
            addView(cover, linearLayoutParams(MATCH_PARENT, avatarSize, dp(0f), dp(0f), dp(0f), dp(0f)))
            cover.subscribeTo(coverImage)
            // As in the avatar column, the click target is the column holding both the label and
            // the preview.
            setOnClickListener(CoverSelectClick(avatarSize, coverImage, m, res))
        }
    }

    v(TextView(App.context).apply { setText(R.string.edit_full_name) }, WRAP_CONTENT, WRAP_CONTENT, 0f, 0f, 12f, 0f)
    val displayField = editText(m.display)
    addView(displayField, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(10f)))
    displayField.setSingleLine()

    v(TextView(App.context).apply { setText(R.string.work) })
    val jobField = editText(m.job)
    addView(jobField, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(10f)))
    jobField.setSingleLine()

    v(TextView(App.context).apply { setText(R.string.camera) })
    val cameraField = editText(m.camera)
    addView(cameraField, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(10f)))
    cameraField.setSingleLine()

    v(TextView(App.context).apply { setText(R.string.link) })
    val siteField = editText(m.site)
    addView(siteField, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(10f)))
    siteField.setSingleLine()

    val expertise = LinearLayout(App.context)
    expertise.orientation = LinearLayout.VERTICAL
    addView(expertise)
    expertise.apply {
        // Padding of 8 dp on top and 2 dp at the bottom sets the expertise block apart from the
        // link field above and the description label below.
        setPadding(0, dp(8f), 0, dp(2f))

        v(TextView(App.context).apply { text = "Expertise" })
        v(spinner(Categories.list.map(Category::name), m.category), MATCH_PARENT, dp(32f), 0f, 0f, 0f, 10f)
        v(locationEditor(m.location))
    }

    v(TextView(App.context).apply { setText(R.string.description) }, WRAP_CONTENT, WRAP_CONTENT, 0f, 0f, 12f, 0f)
    v(editText(m.description), MATCH_PARENT, WRAP_CONTENT, 0f, 0f, 0f, 8f)
}
