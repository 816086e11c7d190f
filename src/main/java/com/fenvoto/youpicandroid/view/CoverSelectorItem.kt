/*
 * Builds one medium-size image tile per item. Its picture follows the id in bound through
 * App.model.resource.image, and its click forwards id to select, which must be assigned before any
 * click.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.then

class CoverSelectorItem : (Flow, Signal<Long>) -> ImageView {
    lateinit var select: (id: Long) -> Unit

    override fun invoke(flow: Flow, bound: Signal<Long>): ImageView {
        val view = ImageView(ImageSize.medium) { select(id) }

        view.subscribeTo(then(bound) { id -> App.model.resource.image(id) })

        return view
    }
}
