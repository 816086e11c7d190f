/*
 * Builds a page that lists users for one `UserFlow`. A `VBox` holds a back title bar showing the
 * flow's name, with a white grid below it. The grid comes from `flowView`, fed by the user model's
 * leaderboard for that flow and drawn with `userNodeRenderer`. The page stores the flow's ordinal,
 * and `build` maps it back through `UserFlow.values()`.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.UserFlow
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.GridLayout
import com.fenvoto.youpicandroid.view.list.render.userNodeRenderer

object UserFlowPage : Page.Type() {
    private val parents = arrayOf(HomePage as Page.Type)

    fun forFlow(flow: UserFlow): Page {
        val vbox = VBox().apply {
            v(backTitleBar(Signal(flow.name)))
            val feed = flowView(App.model.user.leaderboard(flow), userNodeRenderer, GridLayout(dp(8f), 0.9f, 1.5f))
            addView(feed)
            feed.setBackgroundColor(Color.WHITE)
        }

        return object : Page(this, vbox) {
            /**
             * The ordinal only restores the same flow while the order of `UserFlow`'s constants
             * matches the order used when it was written.
             */
            override fun store(parcel: Parcel) = parcel.writeInt(flow.ordinal)
        }
    }

    override fun build(parcel: Parcel) =
        forFlow(UserFlow.values()[parcel.readInt()])
}
