/*
 * Defines the blog post page. withId builds a vertical layout with a back title bar showing the
 * post title, or a fallback when the title is blank. It returns a page that fills in the body
 * lazily: onShow adds a spinner frame, and onVisible subscribes to the post metadata and the
 * content if either is still missing. update swaps the spinner for a scrolling markdown view once
 * both have arrived. onDetach releases both subscriptions, but the received values stay in their
 * fields, so a later onVisible resubscribes only for what is still null; only the blog id goes
 * into the parcel.
 */
package com.fenvoto.youpicandroid.page.type

import android.os.Parcel
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.BlogResponse
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.util.Subscription
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.progress
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.backTitleBar
import com.fenvoto.youpicandroid.view.list.ScrollView
import com.fenvoto.youpicandroid.view.markdownView

object BlogPage : Page.Type() {
    private val parents = arrayOf<Page.Type>(UserPage, HomePage)

    fun withId(blogId: Long): Page {
        val layout = LinearLayout(App.activity).apply {
            setBackgroundColor(0xffffffff.toInt())
            orientation = LinearLayout.VERTICAL
        }

        // This title signal is independent of the blog subscription that onVisible makes for the
        // body.
        val blogSignal = App.model.resource.blog(blogId)
                .map { if (it.title.isBlank()) "Untitled blog" else it.title }
        layout.v(backTitleBar(blogSignal))

        return object : Page(this, layout) {
            var blog: BlogResponse? = null
            private var blogSubscription: Subscription? = null

            var body: String? = null
            private var bodySubscription: Subscription? = null

            private var loader: View? = null

            override fun store(parcel: Parcel) {
                parcel.writeLong(blogId)
            }

            override fun onShow() {
                // Beyond the title bar there is either the spinner frame or the rendered scroll
                // view, so this stops a repeated show from adding a second spinner.
                if (layout.childCount > 1) return
                val frame = FrameLayout(App.context)
                // If linearLayoutParams returns null, the frame is added with default layout
                // parameters instead.
                linearLayoutParams(MATCH_PARENT, MATCH_PARENT, dp(0f), dp(0f), dp(0f), dp(0f))?.also {
                    layout.addView(frame, it)
                } ?: layout.addView(frame)
                frame.v(progress(), dp(48f), dp(48f), gravity = Gravity.CENTER)
                loader = frame
            }

            override fun onVisible() {
                if (blog == null) {
                    // Releasing first ensures that calling onVisible again before data arrives
                    // never leaves two live subscriptions.
                    blogSubscription?.release()
                    blogSubscription = App.model.resource.blog(blogId)
                            .subscribe { blog = it; update() }
                }

                if (body == null) {
                    bodySubscription?.release()
                    bodySubscription = App.model.resource.blogContent(blogId)
                            .subscribe { body = it; update() }
                }

                // loader is non-null only while the spinner is still showing, so this renders data
                // that arrived before the spinner existed or while the page was hidden.
                if (loader != null) {
                    update()
                }
            }

            override fun onDetach() {
                bodySubscription?.release()
                bodySubscription = null

                blogSubscription?.release()
                blogSubscription = null
            }

            // Replaces the loader with the rendered post once both title and content are known
            private fun update() {
                // Copying to locals lets both mutable properties be smart-cast to non-null for the
                // check below.
                val b = blog
                val c = body
                if (b != null && c != null) {
                    // The spinner frame added in onShow is removed before the scroll view takes
                    // its place below the title bar.
                    layout.removeView(loader)
                    loader = null
                    ScrollView().also { scroll ->
                        layout.addView(scroll)
                        scroll.v(markdownView(b.title, c))
                    }
                }
            }
        }
    }

    /**
     * Mirrors store by reading the one long it wrote.
     */
    override fun build(parcel: Parcel) = withId(parcel.readLong())
}
