/*
 * Builds a list card for one blog post, with a preview image on top, the title on the left of the
 * row below it, a fixed "Read more" link at that row's right end, and the post's age underneath.
 * blogNode maps a signal of blog ids to blog responses and passes the result to the private
 * BlogNode view. The view's subscription refills the texts, image and click target. onMeasure
 * gives the image whatever height the text rows leave, and onLayout stacks the rows below it.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.BlogResponse
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.BlogPage
import com.fenvoto.youpicandroid.style.linkColor
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.timeSince
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.TextField
import kotlin.math.min

/**
 * Keeps no blog state of its own; everything shown comes from the latest value the subscription
 * receives.
 */
private class BlogNode(signal: Signal<BlogResponse>): ViewGroup(App.context) {
    val preview = v(SimpleDraweeView(App.context))
    val title = TextField().apply { text = "" }.also { addView(it) }.apply {
        color = Color.BLACK
        fontSize = 16f
    }
    val time = TextField().apply { text = "" }.also { addView(it) }.apply {
        color = Color.GRAY
        fontSize = 12f
    }
    private val more = TextField().apply { text = "Read more" }.also { addView(it) }.apply {
        color = linkColor
        fontSize = 12f
    }

    init {
        preview.hierarchy = GenericDraweeHierarchyBuilder(App.context.resources)
            .setPlaceholderImage(ColorDrawable(Color.LTGRAY))
            .build()
        // The link text never changes, so it is measured once here; onMeasure and onLayout read
        // its measuredWidth and measuredHeight without measuring it again.
        more.measure(unspecifiedMeasure(), unspecifiedMeasure())
        // Rebinds preview, title, time and the click target whenever the blog changes
        signal.subscribeWeak(this) { self, blog ->
            val image = blog.image?.let { App.model.resource.imageCache[it]?.get() }
            // When the blog has no image, the cache lookup misses, or get() returns null, the URL
            // stays null and the placeholder color remains visible.
            val url = if (image == null) null else image.url?.formatUrl(ImageSize.medium)
            self.preview.setImageURI(url)
            self.title.text = if (blog.title.isBlank()) "Untitled story" else blog.title
            self.time.text = timeSince(blog.created)
            // Only the id is captured by the listener, so a click opens the page for the blog
            // bound at that moment.
            val id = blog.id
            self.setOnClickListener { pushPage(BlogPage.withId(id)) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val spacing = dp(6f)
        // Caps the title so it stops before the link; for example, w=1080, link 200, spacing 18
        // leaves at most 862.
        title.measure(atMostMeasure(w - more.measuredWidth - spacing), unspecifiedMeasure())
        time.measure(unspecifiedMeasure(), unspecifiedMeasure())
        // The image takes the leftover height; for example, h=900, spacing 18, title 50, time 40
        // gives 900−72−90=738.
        preview.measure(
            exactMeasure(w),
            exactMeasure(h - (spacing * 4 + title.measuredHeight + time.measuredHeight))
        )
        setMeasuredDimension(w, h)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val spacing = dp(4f)
        val titleTop = spacing * 2 + preview.measuredHeight
        val timeTop = titleTop + title.measuredHeight
        preview.layout(0, 0, preview.measuredWidth, preview.measuredHeight)
        // The link sits half a spacing below the title's top edge.
        more.layout(w - more.measuredWidth, titleTop + spacing / 2, w, titleTop + spacing / 2 + more.measuredHeight)
        title.layout(0, titleTop, min(title.measuredWidth, w - more.measuredWidth - spacing), titleTop + title.measuredHeight)
        // The time row is pushed one spacing below the title's bottom edge.
        time.layout(0, timeTop + spacing, time.measuredWidth, timeTop + time.measuredHeight + spacing)
    }
}

/**
 * Only the id signal is used to build the card.
 */
fun blogNode(flow: Flow, signal: Signal<Long>): View {
    val blog = signal then { App.model.resource.blog(it) }
    return BlogNode(signal = blog)
}
