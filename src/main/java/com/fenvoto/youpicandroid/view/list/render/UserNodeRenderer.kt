/*
 * Registers userNode as the view builder for User elements. Each element's id signal is mapped to
 * that user's resource signal, which then drives a UserNode tile.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.view.list.flowRenderer

val userNodeRenderer = flowRenderer(
    ElementType.User to ::userNode
)

fun userNode(flow: Flow, id: Signal<Long>): View {
    val user = id.then { App.model.resource.user(it) }
    return UserNode(user)
}
