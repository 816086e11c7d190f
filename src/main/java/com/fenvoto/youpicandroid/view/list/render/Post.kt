/*
 * Renders a feed row for a post: a mini profile header for the post's author above the feed action
 * bar for the post. The author is looked up from the post signal through the user resource. Both
 * children are laid out by hand, with the header inset 8dp from the left and the actions running
 * full width below it.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.ViewGroup
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.PostResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.style.statsHeaderBarHeight
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.actionsHeight
import com.fenvoto.youpicandroid.view.feedActions
import com.fenvoto.youpicandroid.view.profileMiniHeader

// A post in the feed: its author above the actions on it
class Post(signal: Signal<PostResponse>) : ViewGroup(App.context) {
    private val header = v(profileMiniHeader(signal then { App.model.resource.user(it.user) }, statsHeaderBarHeight, Color.BLACK, true))
    private val actionView = feedActions(signal, ResourceType.Post)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The header may take up to the width less 16dp and has a fixed height of
        // statsHeaderBarHeight converted with dp. actionsHeight, by contrast, is passed to
        // exactMeasure without dp.
        header.measure(atMostMeasure(width - dp(16f)), exactMeasure(dp(statsHeaderBarHeight)))
        actionView.measure(exactMeasure(width), exactMeasure(actionsHeight))
        // The height is the header plus the actions, and the incoming height spec is ignored.
        setMeasuredDimension(width, header.measuredHeight + actionsHeight)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val padding = dp(8f)
        header.layout(padding, 0, padding + header.measuredWidth, header.measuredHeight)
        // The actions fill the space from the header's bottom edge to this view's bottom edge,
        // across the full width.
        actionView.layout(0, header.measuredHeight, r - l, b - t)
    }
}
