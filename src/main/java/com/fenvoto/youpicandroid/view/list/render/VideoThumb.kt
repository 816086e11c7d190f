/*
 * Maps Video elements to a preview view. The id signal is resolved to the video resource, and a
 * large VideoPreview, also given the flow, subscribes to it so the preview updates whenever that
 * resource emits.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.view.VideoPreview
import com.fenvoto.youpicandroid.view.list.flowRenderer

private val videoThumbRenderer = flowRenderer(
    ElementType.Video to ::videoThumb
)

fun videoThumb(flow: Flow, id: Signal<Long>): View {
    val video = id.then { App.model.resource.video(it) }
    val preview = VideoPreview(ImageSize.large, flow)
    preview.subscribeTo(video)
    return preview
}
