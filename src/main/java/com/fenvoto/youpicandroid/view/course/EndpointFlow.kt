package com.fenvoto.youpicandroid.view.course

import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.view.list.flowView

// "flow": the images or users of a backend endpoint; the other attributes are its options
object EndpointFlow: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        // Without an endpoint attribute nothing is added. The remaining pairs pass through as
        // options, in order and including duplicates.
        val endpoint = element.attributes.find { it.first == "endpoint" }?.second ?: return
        val options = element.attributes.filter { it.first != "endpoint" }.toTypedArray()
        // Fixed 400dp height.
        view.addView(flowView(App.model.flow.forEndpoint(endpoint, *options), flowRenderer), ViewGroup.LayoutParams.MATCH_PARENT, dp(400f));
    }
}
