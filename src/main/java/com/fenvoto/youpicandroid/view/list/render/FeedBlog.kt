/*
 * Shows one story entry of a feed: an author header, an optional cover image, title, a three-line
 * summary, a "Read more" link and an action row. The signal delivers blog ids. The subscription
 * stores each id and calls update when the blog is cached. update hides the image view when no
 * cached image exists. Both onMeasure and onLayout then leave it out, so the text moves up into
 * its space.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.BlogResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.BlogPage
import com.fenvoto.youpicandroid.style.linkColor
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
import com.fenvoto.youpicandroid.view.ImageView
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.actionsHeight
import com.fenvoto.youpicandroid.view.feedActions

class FeedBlog(signal: Signal<Long>) : ViewGroup(App.context) {
    private val headerView = v(FeedHeader("wrote a story"))
    private val imageView = v(ImageView(ImageSize.medium))
    private val titleView: TextView
    private val summaryView: TextView
    private val moreView: TextField

    private val actionView: ActionButtons<BlogResponse>

    /**
     * Id of the story on screen. 0 means unset, and tapping the card is ignored until a positive
     * id arrives.
     */
    var blogId = 0L

    init {
        titleView = TextView(App.context).apply {
            text = ""

            setFontSize(20f)
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER_VERTICAL
        }
        addView(titleView)

        summaryView = TextView(App.context).apply {
            text = ""

            setFontSize(14f)
            setTextColor(Color.DKGRAY)

            // Capping the summary at three lines with an end ellipsis bounds its height, however
            // long the text is.
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(summaryView)

        moreView = TextField().apply {
            text = "Read more"

            fontSize = 14f
            color = linkColor
        }
        addView(moreView)

        actionView = feedActions(
                then(signal) {
                    App.model.resource.blog(it)
                },
                ResourceType.Blog)

        // Same pattern as the other cards: the callback acts on the view passed as its first
        // parameter and does nothing on a cache miss.
        signal.subscribeWeak(this) { blog, blogId ->
            blog.blogId = blogId
            App.model.resource.blogCache[blogId]?.get()?.let { blog.update(it) }
        }

        // Here the whole card is the tap target, not just the image.
        setOnClickListener {
            if (blogId > 0) {
                pushPage(BlogPage.withId(blogId))
            }
        }
    }

    fun update(blog: BlogResponse) {
        val user = App.model.resource.userCache[blog.user]?.get()
        val image = blog.image
        // The image resolves only if the blog names an image and that image is in the cache.
        // Otherwise imageValue is null and the image view is hidden below.
        val imageValue = if (image == null) null else App.model.resource.imageCache[image]?.get()

        user?.let {
            headerView.update(it, blog.created)
        }

        when {
            imageValue != null -> {
                imageView.visibility = View.VISIBLE
                imageView.update(imageValue)
            }

            else -> {
                // GONE rather than INVISIBLE lets measure and layout skip the view entirely and
                // give its space to the text.
                imageView.visibility = View.GONE
            }
        }

        titleView.text = blog.title
        summaryView.text = blog.summary
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val padding = dp(12f)

        headerView.measure(
                exactMeasure(width),
                unspecifiedMeasure())
        if (imageView.visibility != View.GONE) {
            imageView.measure(
                    exactMeasure(width),
                    unspecifiedMeasure())
        }
        titleView.measure(
                atMostMeasure(width - padding * 2),
                unspecifiedMeasure())
        summaryView.measure(
                atMostMeasure(width - padding * 2),
                unspecifiedMeasure())
        moreView.measure(
                atMostMeasure(width - padding * 2),
                unspecifiedMeasure())
        actionView.measure(
                exactMeasure(width),
                exactMeasure(actionsHeight))

        // The visibility check matters because a hidden image view still reports the height from
        // its last measure; adding that would leave a blank gap. The three paddings are one above
        // the title, two halves before the summary and the link, and one left below the link. For
        // example, if dp(12f) gives 36 px, that adds 108 px.
        setMeasuredDimension(
                width,
                headerView.measuredHeight + (if (imageView.visibility == View.GONE) 0 else imageView.measuredHeight) + titleView.measuredHeight + summaryView.measuredHeight + moreView.measuredHeight + actionsHeight + padding * 3)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left
        val height = bottom - top
        val padding = dp(12f)
        val headerHeight = headerView.measuredHeight
        val imageTop = headerHeight
        val imageHeight = if (imageView.visibility == View.GONE) 0 else imageView.measuredHeight
        val imageBottom = imageTop + imageHeight

        val titleTop = imageBottom + padding
        val titleHeight = titleView.measuredHeight
        val titleBottom = titleTop + titleHeight

        // This is integer halving. With an odd padding of 31 px, each half gap is 15 px, and the
        // leftover 32 px falls above the action row.
        val summaryTop = titleBottom + padding / 2
        val summaryHeight = summaryView.measuredHeight
        val summaryBottom = summaryTop + summaryHeight

        val moreTop = summaryBottom + padding / 2
        val moreHeight = moreView.measuredHeight
        val moreBottom = moreTop + moreHeight

        headerView.layout(0, 0, width, headerHeight)
        if (imageView.visibility != View.GONE) {
            imageView.layout(0, imageTop, width, imageBottom)
        }

        titleView.layout(padding, titleTop, width - padding, titleBottom)
        summaryView.layout(padding, summaryTop, width - padding, summaryBottom)
        moreView.layout(padding, moreTop, width - padding, moreBottom)

        // Pinned to the bottom, the action row absorbs whatever padding the text gaps did not use.
        actionView.layout(0, height - actionsHeight, width, height)
    }
}
