/*
 * Builds list-row views for feed entries by their item type. The factory from feedNode makes a
 * FeedNodeView that follows an id signal and looks up the feed entry for each id. It keeps one
 * child, built by the renderer for the entry's type, plus an optional promotion header. When the
 * type is unchanged, the existing child's own id signal is updated instead of building a new
 * child.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.FeedClass
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.list.flowRenderer

/**
 * Renderers for the concrete entry types only; this map has no Feed entry.
 */
private val nodeRenderer = flowRenderer(
        ElementType.Image to ::feedImage,
        ElementType.Blog to ::feedBlog,
        ElementType.Album to ::feedAlbum,
        ElementType.Video to ::feedVideo,
        ElementType.Post to ::feedPost,
        ElementType.User to ::userNode
)

/**
 * The Feed renderer wraps nodeRenderer, not feedRenderer, so a feed entry whose item type is
 * itself Feed finds no renderer and gets no child.
 */
val feedRenderer = nodeRenderer + (ElementType.Feed to feedNode(nodeRenderer))

fun feedNode(renderers: Map<ElementType, (Flow, Signal<Long>) -> View>): (Flow, Signal<Long>) -> View = { flow, signal ->
    val view = FeedNodeView(App.context)
    signal.subscribeWeak(view) { v, id ->
        val node = App.model.resource.feed(id).get()

        // A missing entry drops the child and clears type, so the next id builds a new child. Any
        // promotion header stays, but FeedNodeView then measures 0 by 0.
        if (node == null) {
            if (v.child != null) {
                v.removeView(v.child)
                v.child = null
            }
            v.type = null
        } else {

            // The header is created once and kept for as long as consecutive entries stay
            // promoted.
            if (node.itemClass == FeedClass.GlobalPromotion) {
                if (v.ad == null) {
                    // Header shown above promoted items
                    val box = VBox(0F, 8F, alignLeft)
                    v.addView(box)
                    box.setBackgroundColor(baseBackground)
                    box.addView(TextField().apply {
                        text = "Promoted content"
                        color = Color.GRAY
                        font = Typeface.DEFAULT_BOLD
                        fontSize = 13F
                    })
                    v.ad = box
                }
            } else {
                if(v.ad != null) {
                    v.removeView(v.ad)
                    v.ad = null
                }
            }

            when {
                // Same item type: keep the child and push the new id into its signal instead of
                // rebuilding it.
                v.type == node.itemType -> v.nodeId?.update(node.id)
                else -> {
                    if (v.child != null) {
                        v.removeView(v.child)
                        v.child = null
                    }

                    v.nodeId = null
                    v.type = node.itemType

                    // With no renderer for the type, type is still recorded and nodeId stays null.
                    // Later ids of that same type then change nothing until the type differs.
                    renderers[node.itemType]?.let {
                        val childSignal = Signal(node.id).also {
                            v.nodeId = it
                        }
                        v.child = it(flow, childSignal)
                        v.addView(v.child)
                    }
                }
            }
        }
    }
    view
}

fun feedImage(flow: Flow, signal: Signal<Long>): View = FeedImage(flow, signal)

fun feedBlog(flow: Flow, signal: Signal<Long>): View = FeedBlog(signal)

fun feedAlbum(flow: Flow, signal: Signal<Long>): View = FeedAlbum(signal)

fun feedVideo(flow: Flow, signal: Signal<Long>): View = FeedVideo(flow, signal)

fun feedPost(flow: Flow, signal: Signal<Long>): View = Post(signal then { App.model.resource.post(it) })
