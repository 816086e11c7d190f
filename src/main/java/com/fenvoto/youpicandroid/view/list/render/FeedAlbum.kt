/*
 * Shows one album entry of a feed as a custom ViewGroup: an author header, a tappable album
 * preview, the album name and an action row. The signal delivers album ids. The subscription
 * stores each id and fills the children through update when the resource cache already holds that
 * album. onMeasure fixes every child's height, and onLayout reuses those heights to stack header,
 * preview and title from the top. The action row sits against the bottom edge.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.AlbumResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.AlbumPage
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.FeedHeader
import com.fenvoto.youpicandroid.view.actionsHeight
import com.fenvoto.youpicandroid.view.feedActions
import java.util.Date

class FeedAlbum(signal: Signal<Long>) : ViewGroup(App.context) {
    private val headerView = v(FeedHeader("created an album"))
    private val preview: AlbumPreview
    private val titleView: TextView

    private val actionView: ActionButtons<AlbumResponse>

    /**
     * Id of the album on screen. 0 means no id has arrived yet, and the preview tap does nothing
     * until the signal sets a positive id.
     */
    var albumId = 0L

    init {
        preview = AlbumPreview().apply {
            setBackgroundColor(Color.WHITE)

            setOnClickListener {
                if (albumId > 0) {
                    pushPage(AlbumPage.withId(albumId))
                }
            }
        }
        addView(preview)

        titleView = TextView(App.context).apply {
            text = ""

            setFontSize(20f)
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER_VERTICAL
        }
        addView(titleView)

        // The action row is built from the signal, paired with a lambda that looks up the album
        // resource for an id.
        actionView = feedActions(
                then(signal) {
                    App.model.resource.album(it)
                },
                ResourceType.Album)

        // The callback works on its first parameter, which is this view, rather than capturing it.
        // A cache miss, or a null from get(), leaves the view as it was.
        signal.subscribeWeak(this) { album, albumId ->
            album.albumId = albumId
            App.model.resource.albumCache[albumId]?.get()?.let { album.update(it) }
        }
    }

    fun update(album: AlbumResponse) {
        // The header is refreshed only when the author is already in the user cache; otherwise it
        // keeps whatever it last showed.
        App.model.resource.userCache[album.user]?.get()?.let {
            headerView.update(it, Date(album.created))
        }

        titleView.text = album.name
        preview.update(album)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val padding = dp(8f)

        headerView.measure(
                exactMeasure(width),
                unspecifiedMeasure())
        preview.measure(
                exactMeasure(width - padding),
                unspecifiedMeasure())
        titleView.measure(
                atMostMeasure(width - padding * 2),
                unspecifiedMeasure())
        actionView.measure(
                exactMeasure(width),
                exactMeasure(actionsHeight))

        // Besides the children, the height adds one padding above the title and half a padding
        // below it. For example, if dp(8f) gives 24 px, that adds 36 px.
        setMeasuredDimension(
                width,
                headerView.measuredHeight + preview.measuredHeight + titleView.measuredHeight + actionsHeight + padding + padding / 2)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        val headerHeight = headerView.measuredHeight
        val previewHeight = preview.measuredHeight
        val padding = dp(8f)
        val titleTop = headerHeight + previewHeight + padding

        headerView.layout(0, 0, width, headerHeight)
        preview.layout(padding, headerHeight, width - padding, headerHeight + previewHeight)
        titleView.layout(padding, titleTop, width - padding, titleTop + titleView.measuredHeight)
        // The action row is pinned to the bottom edge, so the half padding counted in onMeasure
        // ends up between the title and the actions.
        actionView.layout(0, height - actionsHeight, width, height)
    }
}
