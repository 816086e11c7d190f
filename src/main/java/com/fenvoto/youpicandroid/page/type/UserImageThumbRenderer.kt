/*
 * Wraps imageThumb as a function object, passing the flow and the current-value Signal straight
 * through and returning the View it builds.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.list.render.imageThumb

internal object UserImageThumbRenderer : (Flow, Signal<Long>) -> View {
    override fun invoke(flow: Flow, currentValue: Signal<Long>) = imageThumb(flow, currentValue)
}
