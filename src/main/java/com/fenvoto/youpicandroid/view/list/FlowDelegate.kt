/*
 * A ListDelegate that is also told each new FlowState; FlowData passes the flow's state changes
 * here.
 */
package com.fenvoto.youpicandroid.view.list

import com.fenvoto.youpicandroid.model.FlowState

interface FlowDelegate : ListDelegate {
    fun onState(state: FlowState)
}
