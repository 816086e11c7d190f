/*
 * Shows one album as a card: a grid of preview images at the top and the album name in a single
 * line underneath. Both parts are fed by the album signal derived from the id signal. When an
 * album arrives, its id is stored for click handling and the preview is rebuilt. The card's height
 * is the name row plus whatever height the preview chooses, plus three margins.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.AlbumPage
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v

/**
 * Album thumbnail node.
 */
internal class AlbumNode(id: Signal<Long>) : ViewGroup(App.context) {

    /**
     * Stays 0 until the first album arrives, so a tap before loading does nothing (see the check
     * in the click listener).
     */
    private var albumId = 0L
    private val album = then(id) { App.model.resource.album(it) }
    private val margin = dp(10f)
    private val headerSize = dp(24f)

    private val name = TextView(App.context).apply {
        map(album) { it.name }.subscribeWeak(this) { view, value -> view.text = value }
        // Inside apply, addView is the outer node's method, so the TextView is added to this card.
        // It gets WRAP_CONTENT (-2) width and a fixed height of headerSize.
        addView(this, -2, headerSize)
        setFontSize(16f)
        gravity = Gravity.CENTER_VERTICAL
        setTextColor(0xFF000000.toInt())
    }

    private val preview = v(AlbumPreview())

    init {
        album.subscribeWeak(this) { node, response ->
            node.albumId = response.id
            node.preview.update(response)
        }

        setOnClickListener {
            // Opens the album page only after an album with a positive id has been received.
            if (albumId > 0) pushPage(AlbumPage.withId(albumId))
        }
    }

    override fun onMeasure(width: Int, height: Int) {
        val w = View.MeasureSpec.getSize(width)

        // The name starts at x = margin, so its width is capped at w - margin to stay inside the
        // card.
        name.measure(atMostMeasure(w - margin), exactMeasure(headerSize))
        // The preview gets the full width and an unbounded height, so it picks its own height from
        // its row packing.
        preview.measure(exactMeasure(w), unspecifiedMeasure())

        // Example: preview 400 px, headerSize 72 px and margin 30 px give 400 + 72 + 90 = 562 px.
        setMeasuredDimension(w, headerSize + preview.measuredHeight + 3 * margin)
    }

    /**
     * Layout album item
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        preview.layout(0, 0, right - left, preview.measuredHeight)

        // The name sits half a margin below the preview, which leaves the rest of the margins as
        // bottom padding.
        name.layout(margin, preview.measuredHeight + margin / 2,
                margin + name.measuredWidth, preview.measuredHeight + margin / 2 + name.measuredHeight)
    }
}
