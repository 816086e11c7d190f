/*
 * Adapts imageThumb to the (Flow, Signal<Long>) -> View function type as a singleton, forwarding
 * both arguments unchanged.
 */
package com.fenvoto.youpicandroid.view.course

import android.view.View
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.list.render.imageThumb

object FlowImageThumb: (Flow, Signal<Long>) -> View {
    override fun invoke(flow: Flow, focused: Signal<Long>): View {
        return imageThumb(flow, focused);
    }
}
