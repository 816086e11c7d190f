/*
 * Shows one photo entry of a feed: an author header, the photo at large size and an action row,
 * stacked with no padding. The signal delivers image ids, and the subscription fills the view from
 * the image cache. This card keeps no id and sets no tap handler. The flow passed in goes only to
 * the image view.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.FeedHeader
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.actionsHeight
import com.fenvoto.youpicandroid.view.feedActions

class FeedImage(flow: Flow, signal: Signal<Long>) : ViewGroup(App.context) {
    private val headerView = v(FeedHeader("uploaded a photo"))
    private val imageView = v(ImageView(ImageSize.large, flow))

    private val actionView: ActionButtons<ImageResponse>

    init {
        actionView = feedActions(
                then(signal) {
                    App.model.resource.image(it)
                },
                ResourceType.Image)

        // The callback ignores ids whose image is not yet cached, so the view keeps its previous
        // content.
        signal.subscribeWeak(this) { image, imageId ->
            App.model.resource.imageCache[imageId]?.get()?.let { image.update(it) }
        }
    }

    fun update(image: ImageResponse) {
        App.model.resource.userCache[image.user]?.get()?.let {
            headerView.update(it, image.created)
        }

        // The image view is updated on every call, straight from the response, even when the
        // header is skipped because the author is not cached.
        imageView.update(image)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)

        headerView.measure(
                exactMeasure(width),
                unspecifiedMeasure())
        imageView.measure(
                exactMeasure(width),
                unspecifiedMeasure())
        actionView.measure(
                exactMeasure(width),
                exactMeasure(actionsHeight))

        // The children stack edge to edge, so the card's height is exactly the sum of their
        // heights.
        setMeasuredDimension(width, headerView.measuredHeight + imageView.measuredHeight + actionsHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        val headerHeight = headerView.measuredHeight
        val imageHeight = imageView.measuredHeight

        headerView.layout(0, 0, width, headerHeight)
        imageView.layout(0, headerHeight, width, headerHeight + imageHeight)
        actionView.layout(0, height - actionsHeight, width, height)
    }
}
