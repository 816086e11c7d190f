/*
 * A view group holding one VideoView, whose video comes from the id signal mapped through then to
 * App.model.resource.video. Measuring lets the video take up to the given size while the node
 * claims the whole spec size, and layout then centers the video in that space.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.ViewGroup

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.VideoView

class VideoNode(signal: Signal<Long>) : ViewGroup(App.context) {

    val video = v(VideoView(then(signal) {
        App.model.resource.video(it)
    }, ImageSize.large, autoCaption = true))

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        video.measure(
                atMostMeasure(MeasureSpec.getSize(widthMeasureSpec)),
                atMostMeasure(MeasureSpec.getSize(heightMeasureSpec))
        )
        // The node takes the full spec size whatever the video's size, so there is room around the
        // video to center it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec))
    }

    // Centers the video inside this node
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val height = b - t
        val width = r - l
        // Halving first means an odd size loses a pixel: a measured width of 201 gives 100 each
        // side, so the video is laid out 200 wide.
        val measuredHeight = video.measuredHeight / 2
        val measuredWidth = video.measuredWidth / 2
        val centerX = width / 2
        val centerY = height / 2
        video.layout(centerX - measuredWidth, centerY - measuredHeight,
                centerX + measuredWidth, centerY + measuredHeight)
    }
}
