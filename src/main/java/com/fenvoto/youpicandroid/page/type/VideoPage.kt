/*
 * Builds the page for one video: a black DrawerLayout holding the centered VideoView with top and
 * bottom bars over it, plus a sidebar drawer at the end edge. withId wires every view to one
 * shared video signal, and the returned Page fills that signal only while shown, subscribing in
 * onShow and releasing in onHide. Only the id goes into the Parcel, so a restored page is rebuilt
 * from it.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.drawerlayout.widget.DrawerLayout

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.style.sidebarWidth
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.Subscription
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.VideoView

import java.lang.ref.WeakReference

object VideoPage : Page.Type() {

    /**
     * Reads back the single long written by store; the flow is not stored, so a restored page gets
     * null.
     */
    override fun build(parcel: Parcel) = withId(parcel.readLong(), null)

    fun withId(id: Long, flow: Flow?): Page {
        val videoId = Signal(id)
        val video = Signal<VideoResponse>()
        val videoView = VideoView(video, ImageSize.large, autoCaption = true)
        val sidebar = DrawerLayout(App.context)
        // The bars reach the drawer only through this weak reference; once the drawer is
        // collected, the bottom bar's open action does nothing.
        val sidebarRef = WeakReference(sidebar)
        val topBar = detailTopBar(video, sidebarRef)
        val bottomBar = detailBottomBar(video) { sidebarRef.get()?.openDrawer(Gravity.END) }
        val decor = arrayOf<View>(topBar, bottomBar)

        val toggleDecor = autoHideVideoHud(videoView, *decor)
        val pop = detectPop()
        val toggleDecorAndHideKeyboard: (View) -> Unit = {
            toggleDecor(it)
            pop(it)
        }

        with(sidebar) {
            setBackgroundColor(Color.BLACK)
            FrameLayout(App.context).also { addView(it) }.apply {
                val params = frameLayoutParams(-1, -2, Gravity.CENTER, dp(0f), dp(0f), dp(0f), dp(0f))
                if (params == null) addView(videoView) else addView(videoView, params)
                toggleDecorAndHideKeyboard(videoView)
                v(topBar, -1, -2, Gravity.TOP)
                v(bottomBar, -1, -2, Gravity.BOTTOM)
            }
            v(sidebar(videoId, video),
                    DrawerLayout.LayoutParams(dp(sidebarWidth), -1, Gravity.END))
        }

        return object : Page(this, sidebar, true) {

            override val animation = 1

            override fun store(parcel: Parcel) {
                parcel.writeLong(id)
            }

            private var subscription: Subscription? = null

            /**
             * Each show opens a fresh subscription that maps the id to a video and passes every
             * result to video.update, which the view and bars read.
             */
            override fun onShow() {
                subscription = then(videoId) {
                    App.model.resource.video(it)
                }.subscribe(video::update)
            }

            override fun onHide() {
                subscription?.release()
                subscription = null
            }

            /**
             * With the sidebar open, back closes it and returns true; with it closed, returns
             * false without acting.
             */
            override fun onBack() = sidebar.isDrawerOpen(Gravity.END).also {
                if (it) sidebar.closeDrawer(Gravity.END)
            }
        }
    }
}
