/*
 * Wraps awardNode as a singleton Function2 typed to return AwardNode rather than a plain View,
 * forwarding the Flow and Long signal unchanged.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.list.render.AwardNode
import com.fenvoto.youpicandroid.view.list.render.awardNode

internal object UserAwardNodeRenderer : Function2<Flow, Signal<Long>, AwardNode> {

  override fun invoke(flow: Flow, pos: Signal<Long>) = awardNode(flow, pos)
}
