/*
 * Registers userThumb for User elements. Each id signal is resolved to the user resource and
 * wrapped in a UserThumb. Its layout params are full width and statsHeaderBarHeight dp tall, which
 * is the same height UserThumb sets in its own onMeasure.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.style.statsHeaderBarHeight
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.view.list.flowRenderer

val userThumbRenderer = flowRenderer(
    ElementType.User to ::userThumb
)

fun userThumb(flow: Flow, id: Signal<Long>): ViewGroup = UserThumb(id.then { App.model.resource.user(it) }).also {
    it.layoutParams = layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(statsHeaderBarHeight))
}
