/*
 * Shows a video's cover image at an aspect ratio, with a play icon over it, and runs onClick when
 * tapped. A VideoResponse arrives through update, directly or from a Signal passed to subscribeTo.
 * The view keeps only the video's id and aspect. On a tap it looks the video up again in the app's
 * video cache. When fixedAspect is 0, the ratio comes from the video, and a change of ratio
 * requests a new layout.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.VideoPage
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v

open class VideoPreview(
        val size: ImageSize,
        val flow: Flow? = null,
        val fixedAspect: Float = 0f,
        fillParent: Boolean = false,
        val background: Int = Color.LTGRAY,
        val onClick: ((VideoResponse) -> Unit)? = {
            pushPage(VideoPage.withId(it.id, flow))
        }
) : ViewGroup(App.context) {
    private val preview = v(SimpleDraweeView(App.context))
    private val play = iconButton(Icons.iconPlay, Color.WHITE, 64f).also {
        addView(it)
        it.color = Color.WHITE
    }

    private var videoId = 0L
    // Height divided by width, taken from the last video; it stays 0 until update sets it and is
    // only used when fixedAspect is 0.
    private var videoAspect = 0f

    init {
        preview.hierarchy = GenericDraweeHierarchyBuilder(App.context.resources)
                .setPlaceholderImage(ColorDrawable(background))
                .build()
        // With a free aspect and no fillParent, the whole cover is fitted inside; otherwise it is
        // cropped to fill the view.
        preview.scaleType = if (fixedAspect == 0f && !fillParent) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        if (onClick != null) setOnClickListener {
            // The cache entry is read through a second get(), which can return null; the tap is
            // then ignored.
            val video = App.model.resource.videoCache.get(videoId)?.get()
            if (video != null) {
                onClick.invoke(video)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val pWidthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val pHeightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        var width = pWidthSize
        var height = pHeightSize
        // aspect is height divided by width, so height = width * aspect.
        val aspect = if (fixedAspect == 0f) videoAspect else fixedAspect
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        when {
            // Both sizes are fixed by the parent, so the aspect is not applied.
            widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY -> {
            }
            // For example, width 400 with aspect 0.75 gives height 300.
            widthMode == View.MeasureSpec.EXACTLY -> height = (width * aspect).toInt()
            heightMode == View.MeasureSpec.EXACTLY -> width = (height / aspect).toInt()
            else -> {
                // For example, AT_MOST 400 by 200 with aspect 0.75 gives h = 300, which is over
                // 200, so the width shrinks to 266 and the height stays 200. Under UNSPECIFIED
                // height, h is always taken.
                val h = (width * aspect).toInt()
                if (h > height && heightMode != View.MeasureSpec.UNSPECIFIED) width = (height / aspect).toInt() else height = h
            }
        }
        // The icon takes its natural size; the cover is forced to the computed box.
        play.measure(unspecifiedMeasure(), unspecifiedMeasure())
        preview.measure(exactMeasure(width), exactMeasure(height))
        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        val hw = width / 2
        val hh = height / 2
        preview.layout(0, 0, width, height)
        play.layout(hw - play.measuredWidth, hh - play.measuredHeight, hw + play.measuredWidth, hh + play.measuredHeight)
    }

    fun update(video: VideoResponse) {
        // A repeat of the same video neither reloads the image nor re-lays out the view.
        if (video.id == videoId) return
        videoId = video.id
        // For example, 1920 by 1080 gives 0.5625; missing dimensions fall back to 0.75.
        val updateAspect = if (video.width > 0 && video.height > 0) video.height.toFloat() / video.width else 0.75f
        // With a fixed aspect, videoAspect is never updated, and the cover URL still changes.
        if (fixedAspect == 0f && updateAspect != videoAspect) {
            videoAspect = updateAspect
            requestLayout()
        }
        preview.setImageURI(video.cover?.formatUrl(size))
    }

    fun subscribeTo(signal: Signal<VideoResponse>) {
        // The callback gets the view as its first argument instead of capturing this.
        signal.subscribeWeak(this) { preview, video -> preview.update(video) }
    }
}
