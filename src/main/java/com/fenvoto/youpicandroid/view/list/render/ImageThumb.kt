/*
 * Registers imageThumb as the renderer for Image elements. The thumbnail follows the id Signal
 * through then, so each new id subscribes to that image from App.model.resource and releases the
 * previous one.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.list.flowRenderer

val imageThumbRenderer = flowRenderer(
    ElementType.Image to ::imageThumb
)

fun imageThumb(flow: Flow, id: Signal<Long>): View = ImageView(ImageSize.medium, flow).apply {
    subscribeTo(id.then { App.model.resource.image(it) })
}
