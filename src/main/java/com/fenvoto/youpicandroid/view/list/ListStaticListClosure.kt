package com.fenvoto.youpicandroid.view.list

import android.view.View
import com.fenvoto.youpicandroid.model.FlowItem

class ListStaticListClosure(
        private val header: () -> View,
        private val renderer: Map<String, (View, (Boolean) -> Unit, (Pair<Float, (String, Any?) -> Unit>?) -> Unit, (String, Any?) -> Unit) -> Unit>
) : (FlowView<Holder>, List<FlowItem>) -> Unit {

    override fun invoke(flowView: FlowView<Holder>, items: List<FlowItem>) {
        flowView.data = StaticData(items, renderer, header())
    }
}
