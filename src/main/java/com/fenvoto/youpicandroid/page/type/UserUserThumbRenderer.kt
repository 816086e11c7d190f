/*
 * Wraps userThumb as a function object, passing the flow and the current-value Signal straight
 * through and returning the ViewGroup it builds.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.ViewGroup
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.list.render.userThumb

internal object UserUserThumbRenderer : (Flow, Signal<Long>) -> ViewGroup {
    override fun invoke(flow: Flow, currentValue: Signal<Long>) = userThumb(flow, currentValue)
}
