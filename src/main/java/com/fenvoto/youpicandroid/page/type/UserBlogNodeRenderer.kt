/*
 * Exposes blogNode as a singleton Function2, forwarding the Flow and Long signal unchanged and
 * returning the View it builds.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.list.render.blogNode

internal object UserBlogNodeRenderer : Function2<Flow, Signal<Long>, View> {

  override fun invoke(flow: Flow, pos: Signal<Long>) = blogNode(flow, pos)
}
