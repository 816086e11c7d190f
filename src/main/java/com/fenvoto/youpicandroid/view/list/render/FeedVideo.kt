/*
 * Shows a video entry as a header, a preview and action buttons, stacked top to bottom. Each id on
 * the signal is looked up in the video cache. When the video is there, it goes to update, which
 * refreshes the preview and also the header if the uploader is in the user cache. The action
 * buttons follow their own signal, mapped from the same id through feedActions.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.FeedHeader
import com.fenvoto.youpicandroid.view.VideoPreview
import com.fenvoto.youpicandroid.view.actionsHeight
import com.fenvoto.youpicandroid.view.feedActions

class FeedVideo(flow: Flow, signal: Signal<Long>) : ViewGroup(App.context) {
    private val headerView = v(FeedHeader("uploaded a video"))
    private val preview = v(VideoPreview(ImageSize.large, flow))
    private val actionView: ActionButtons<VideoResponse> = feedActions(signal then { App.model.resource.video(it) }, ResourceType.Video)

    init {
        // Ids not yet in the cache are skipped, and the view keeps its previous content.
        signal.subscribeWeak(this) { video, id ->
            App.model.resource.videoCache[id]?.get()?.let {
                video.update(it)
            }
        }
    }

    fun update(video: VideoResponse) {
        App.model.resource.userCache[video.user]?.get()?.let {
            headerView.update(it, video.created)
        }
        preview.update(video)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)

        headerView.measure(exactMeasure(width), unspecifiedMeasure())
        preview.measure(exactMeasure(width), unspecifiedMeasure())
        // The action strip always has height actionsHeight, so the measured total is the header
        // plus the preview plus that fixed band.
        actionView.measure(exactMeasure(width), exactMeasure(actionsHeight))

        setMeasuredDimension(width, headerView.measuredHeight + preview.measuredHeight + actionsHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        val hh = headerView.measuredHeight
        val ph = preview.measuredHeight

        headerView.layout(0, 0, width, hh)
        preview.layout(0, hh, width, hh + ph)
        // Actions are pinned to the bottom edge; at the measured height this puts them right under
        // the preview.
        actionView.layout(0, height - actionsHeight, width, height)
    }
}
