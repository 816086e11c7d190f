package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.VideoView

class VideoNodeRenderer : (com.fenvoto.youpicandroid.model.Flow, Signal<Long>) -> VideoNode {

    // Applied to the video view of every node this renderer creates
    lateinit var item: (VideoView) -> Unit

    /**
     * item must be assigned before the first node is rendered, or the lateinit read throws.
     */
    override fun invoke(flow: com.fenvoto.youpicandroid.model.Flow, signal: Signal<Long>) = VideoNode(signal).apply {
        item(video)
    }
}
