/*
 * Builds a page for one tag: a back title bar reading "#tag" above a white list that shows the
 * model's flow for the "multi" endpoint filtered by that tag, drawn with feedRenderer in a linear
 * layout. The tag is the only state that is saved: store writes it, and build reads it back to
 * rebuild the same page.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.render.feedRenderer

object TagFlowPage : Page.Type() {

    private val parents = arrayOf<Page.Type>(HomePage)

    fun forTag(tag: String): Page {
        val page = VBox()
        page.v(backTitleBar(Signal("#$tag")))
        val flow = flowView(App.model.flow.forEndpoint("multi", "tags" to tag), feedRenderer, LinearLayout())
        page.addView(flow)
        flow.setBackgroundColor(Color.WHITE)
        // An anonymous subclass is used so the tag can be saved; build must read exactly what
        // store writes, in the same order.
        return object : Page(this, page) {
            override fun store(parcel: Parcel) {
                parcel.writeString(tag)
            }
        }
    }

    /**
     * A parcel with no string throws here instead of opening a page without a tag.
     */
    override fun build(parcel: Parcel) = forTag(parcel.readString()!!)

}
