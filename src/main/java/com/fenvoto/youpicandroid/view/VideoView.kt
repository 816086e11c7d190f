/*
 * Plays a video over its cover image. The cover shows until playback starts, the play button
 * toggles playing and pausing, and with autoCaption a caption shows position and duration. The
 * Signal passed in delivers each VideoResponse. update picks a stream resolution from the video's
 * bit mask, sets the player URI and stores the aspect, and onMeasure sizes the view from that
 * aspect. While playing, tick refreshes the caption every 500 ms, and it is removed when the view
 * is detached.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min

/**
 * Ascending order, so bit n of a resolution mask matches index n.
 */
private val videoResolutions = arrayOf(144, 240, 360, 480, 720, 1080, 2140)
/**
 * Reversed so the loop below tries the highest resolution first; reversed index i maps back to bit
 * size - 1 - i.
 */
private val reversedVideoResolutions = videoResolutions.reversedArray()

// Bit n of the mask marks videoResolutions[n] as available; 720 is preferred, otherwise the highest available one.
private fun getInitialSize(resolution: Int): Int? {
    // For example, a mask with bits 2 and 4 set (360 and 720) gives 720; a mask with bits 0, 1 and
    // 3 set gives 480, the highest one.
    if ((resolution shr videoResolutions.indexOf(720)) and 1 != 0) return 720
    reversedVideoResolutions.forEachIndexed { index, size ->
        if ((resolution shr (videoResolutions.size - 1 - index)) and 1 != 0) return size
    }
    // With none of bits 0 to 6 set, update leaves the player's URI unchanged.
    return null
}

/**
 * The millisecond position is formatted as a Date, so only minutes and seconds show and the
 * minutes wrap after an hour.
 */
private val timeFormatter = SimpleDateFormat("mm:ss")

// A video player (Android's own VideoView) over the cover image, with a play button and, with autoCaption, the playing time
class VideoView(video: Signal<VideoResponse>, size: ImageSize = ImageSize.large, autoCaption: Boolean = false) : FrameLayout(App.context) {
    private val player = v(android.widget.VideoView(App.context), MATCH_PARENT, MATCH_PARENT, Gravity.CENTER)
    // Added after the player, so the cover is drawn above it, and hud is drawn above both.
    private val cover = v(SimpleDraweeView(App.context), MATCH_PARENT, MATCH_PARENT, Gravity.CENTER)
    private val hud = v(FrameLayout(App.context), MATCH_PARENT, MATCH_PARENT, Gravity.CENTER)
    private val play = hud.v(iconButton(Icons.iconPlay, Color.WHITE, 64f), dp(96f), dp(96f), Gravity.CENTER)
    private val caption = TextView(App.context).apply { setTextColor(Color.WHITE) }
    private var videoId = 0L
    // Height over width, starting at 9/16 until a video with both dimensions arrives.
    private var aspect = 0.5625f
    private val tick = object : Runnable {
        override fun run() {
            caption.text = timeFormatter.format(Date(player.currentPosition.toLong())) + " / " + timeFormatter.format(Date(player.duration.toLong()))
            // It reschedules itself only while playing, so after a pause or the end of playback it
            // does one last update and stops.
            if (player.isPlaying) postDelayed(this, 500)
        }
    }

    init {
        cover.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        if (autoCaption) hud.v(caption, WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT or Gravity.BOTTOM, 12f, 0f, 0f, 12f)
        play.setOnClickListener { if (player.isPlaying) pause() else start() }
        // Only the icon is reset; the cover stays hidden after the first start.
        player.setOnCompletionListener { play.text = Icons.iconPlay }
        video.subscribeWeak(this) { view, it -> view.update(it, size) }
    }

    private fun update(video: VideoResponse, size: ImageSize) {
        // A repeat of the same video keeps the current URI and playback position.
        if (video.id == videoId) return
        videoId = video.id
        if (video.width > 0 && video.height > 0) aspect = video.height.toFloat() / video.width
        cover.setImageURI(video.cover?.formatUrl(size))
        // The chosen resolution number is put into the video URL's format; without a url, nothing
        // is set.
        getInitialSize(video.resolutions)?.let { res -> video.url?.let { player.setVideoURI(Uri.parse(it.formatUrl(res))) } }
        requestLayout()
    }

    private fun start() {
        player.start()
        cover.visibility = View.GONE
        play.text = Icons.iconPause
        // The tick loop starts even without autoCaption; it then updates a caption that is not
        // attached.
        post(tick)
    }

    private fun pause() {
        player.pause()
        play.text = Icons.iconPlay
    }

    fun setHud(alpha: Float, animate: Boolean) {
        hud.alpha = alpha
        // At alpha 0 without animation the hud is set to GONE, so the play button takes no taps;
        // while animating it stays VISIBLE even at 0.
        hud.visibility = if (animate || alpha > 0f) View.VISIBLE else View.GONE
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, width 1080 with aspect 0.5625 gives 607, capped at 500 under an AT_MOST or
        // EXACTLY height of 500.
        var height = (width * aspect).toInt()
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) height = min(height, MeasureSpec.getSize(heightMeasureSpec))
        super.onMeasure(exactMeasure(width), exactMeasure(height))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending tick so it no longer runs after the view is detached.
        removeCallbacks(tick)
    }
}
