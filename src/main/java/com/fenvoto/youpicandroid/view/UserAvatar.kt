/*
 * A circular avatar that shows a default picture while loading or when no avatar is available, and
 * can open the user's page on tap. If a user signal is given, each value it emits goes through
 * update. update stores the id read by the click handler and reloads the image only when the
 * avatar file differs from the last one loaded.
 */
package com.fenvoto.youpicandroid.view

import androidx.core.content.ContextCompat

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.UserPage
import com.fenvoto.youpicandroid.util.drawable
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak

class UserAvatar(user: Signal<out UserResponse?>?, val size: ImageSize, clickable: Boolean) :
    SimpleDraweeView(App.context) {

    /**
     * Zero means no known user, and the click handler then does nothing.
     */
    private var userId: Long = 0
    /**
     * Holds the last avatar file loaded; it is reset to empty whenever the default picture is set.
     */
    private var imageUrl: String? = ""

    init {
        val hierarchy = GenericDraweeHierarchyBuilder(resources)
            .setFadeDuration(500)
            .setPlaceholderImage(ContextCompat.getDrawable(context, R.drawable.default_avatar))
            .setRoundingParams(RoundingParams.asCircle())
            .build()
        this.hierarchy = hierarchy

        if (clickable) {
            setOnClickListener {
                if (userId > 0) {
                    pushPage(UserPage.withId(userId))
                }
            }
        }
        if (user != null) {
            user.subscribeWeak(this) { avatar, response ->
                avatar.update(response)
            }
        }
    }

    fun update(user: UserResponse?) {
        // A null user yields 0, which turns tapping off.
        userId = user?.id ?: 0
        // falls back to the default avatar when there is no user, or the user lost the avatar
        if (user != null && (user.avatar != null || imageUrl == "")) {
            // Skips the reload when the file is unchanged, so repeated signal values do not
            // restart the fade.
            if (user.avatar != null && user.avatar.file != imageUrl) {
                imageUrl = user.avatar.file
                setImageURI(user.avatar.formatUrl(size))
            }
        } else {
            imageUrl = ""
            setImageURI(drawable(R.drawable.default_avatar))
        }
    }

}
