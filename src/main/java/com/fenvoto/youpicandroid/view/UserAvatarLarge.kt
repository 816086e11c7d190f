/*
 * A circular avatar like UserAvatar, with a blue badge showing the user's level number drawn over
 * its lower right part. It does not subscribe to anything; callers push a non-null user into
 * update, which sets the id for the optional tap-to-open-page handler, the level text and, when
 * the file changes, the image. onDraw lets the image draw first and then paints the badge on top
 * of it.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint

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
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.drawable
import com.fenvoto.youpicandroid.util.tdp

class UserAvatarLarge(val size: ImageSize, clickable: Boolean) : SimpleDraweeView(App.context) {

    private var userId: Long = 0
    /**
     * One paint is shared by the badge circle and its text, so its color is switched before each
     * draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var imageUrl: String? = ""
    /**
     * Stays empty until update runs, so a badge circle with no number is drawn before that.
     */
    private var level = ""

    init {
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = tdp(14f)
        paint.style = Paint.Style.FILL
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
    }

    /**
     * super.onDraw goes first so the badge ends up on top of the image.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width.toFloat()
        val y = height.toFloat()
        val centerX = x / 2f
        val centerY = y / 2f
        // level badge towards the lower right of the avatar
        val i = centerX + centerX * 0.65f
        val j = centerY + centerY * 0.65f
        paint.color = blueColor
        // The badge radius matches the text size set in init.
        canvas.drawCircle(i, j, tdp(14f), paint)
        paint.color = Color.WHITE
        // drawText takes a baseline y, so it is moved down half the text size, less 2 units, to
        // roughly center the digits in the circle.
        canvas.drawText(level, i, j + paint.textSize / 2f - tdp(2f), paint)
    }

    /**
     * The user is non-null here, so the id and level are always set.
     */
    fun update(user: UserResponse) {
        userId = user.id
        level = user.level.toString()
        // Trace: a user without an avatar while the default is showing does nothing, while one
        // without an avatar after a real image was shown falls to the else branch and gets the
        // default picture.
        if (user.avatar != null || imageUrl == "") {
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
