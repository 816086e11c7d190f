/*
 * Callable that builds a white-backed feed view for a user id. It calls the flow, header and
 * layout suppliers again on each invocation, so every view gets its own instances. The header may
 * be null, in which case no header is added.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.view.View
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.view.list.FlowView
import com.fenvoto.youpicandroid.view.list.Holder
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.render.feedRenderer

class HomeTabFlowBuilder(private val flow: (Long) -> Flow, private val header: () -> View?, private val layout: () -> LinearLayout) : (Long) -> FlowView<Holder> {

    override fun invoke(user: Long): FlowView<Holder> =
            flowView(flow(user), feedRenderer, layout(), header = header()).apply { setBackgroundColor(Color.WHITE) }
}
