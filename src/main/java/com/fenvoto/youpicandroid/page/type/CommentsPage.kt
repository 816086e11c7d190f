/*
 * Shows a resource's comments in two forms, a modal and a pushed page with a back title bar, both
 * built around commentFlow. The page saves the id and the type's name so build can restore it.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.openModal
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.commentHeader
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.LinearLayout
import com.fenvoto.youpicandroid.view.list.render.commentRenderer

/**
 * The comments of a resource under a box to write a new one
 */
fun commentFlow(id: Long, type: ResourceType): View = FrameLayout(App.context).apply {
    setPadding(dp(12f), dp(8f), dp(12f), 0)
    // Items come from App.model.event.comments and are drawn by commentRenderer, both keyed by the
    // same id and type.
    v(flowView(App.model.event.comments(id, type), commentRenderer(id, type), LinearLayout(dp(12f)),
        commentHeader(id, null, type, true)), MATCH_PARENT, MATCH_PARENT)
}

/**
 * Opens the same commentFlow in a modal titled with the comments string instead of pushing a page.
 */
fun commentModal(id: Long, type: ResourceType) = openModal(string(R.string.comments)) { commentFlow(id, type) }

object CommentsPage : Page.Type() {
    /**
     * Reads in the order that store writes: the id, then the type name. A missing or unknown name
     * makes valueOf throw IllegalArgumentException.
     */
    override fun build(parcel: Parcel) = withId(parcel.readLong(), ResourceType.valueOf(parcel.readString() ?: ""))

    fun withId(id: Long, type: ResourceType): Page = object : Page(this, VBox().apply {
        setBackgroundColor(Color.WHITE)
        v(backTitleBar(R.string.comments), MATCH_PARENT)
        v(commentFlow(id, type), MATCH_PARENT, MATCH_PARENT)
    }) {
        override fun store(parcel: Parcel) {
            parcel.writeLong(id)
            parcel.writeString(type.name)
        }
    }
}
