/*
 * Builds the pieces of the image detail screen: a swipe-to-dismiss touch handler, a dark sidebar
 * of image metadata, top and bottom overlay bars, a fade toggle for those overlays, and helpers
 * that map positions in a Flow to image ids. Image data arrives as Signal<ImageResponse>, and the
 * detail views subscribe to it, so the same views redraw whenever a new image is emitted. User
 * actions go to App.model (nominate, delete) or to page navigation (pushPage, popPage, popLayer).
 * detectPop and autoHideHud return closures that keep their state between calls, so the caller
 * creates them once and reuses the result.
 */
package com.fenvoto.youpicandroid.page.type

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.category
import com.fenvoto.youpicandroid.data.categoryIcon
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.popLayer
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.style.barHeight
import com.fenvoto.youpicandroid.style.goldColor
import com.fenvoto.youpicandroid.style.linkColor
import com.fenvoto.youpicandroid.style.statsHeaderBarHeight
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.divider
import com.fenvoto.youpicandroid.util.fastOutSlowInInterpolator
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.timeSince
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.ActionButtons
import com.fenvoto.youpicandroid.view.DetailedFeedback
import com.fenvoto.youpicandroid.view.ExifView
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.ZoomImageView
import com.fenvoto.youpicandroid.view.iconButton
import com.fenvoto.youpicandroid.view.loginDialog
import com.fenvoto.youpicandroid.view.profileMiniHeader
import com.fenvoto.youpicandroid.view.layout.FlowLayout
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.list.ScrollView
import com.fenvoto.youpicandroid.view.list.flowRenderer
import com.fenvoto.youpicandroid.view.list.render.feedNode
import kotlin.math.abs

/**
 * Returns a function that installs a touch listener on a view. The captured startY, lastY and
 * detector are shared by every view the returned function is applied to.
 */
fun detectPop(): (View) -> Unit {
    // The drag offset tends toward this value but never reaches it, so the view moves at most
    // scrollFactor in either direction.
    val scrollFactor = tdp(130f)
    var startY = 0f
    var lastY = 0f
    val detector = GestureDetector(App.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling pops the page only when it is mostly vertical (|vy/vx| > 0.8) and faster
            // than 800 px/s (800² = 640000). For example, vx=300 and vy=900 give a ratio of 3 and
            // a squared speed of 900000, so the page pops. With vx=0 the ratio is infinite and
            // counts as vertical.
            if (abs(velocityY / velocityX) > 0.8f && velocityX * velocityX + velocityY * velocityY > 640000f)
                popPage()
            return true
        }
    })
    // Only single-pointer events are handled. Multi-touch returns false, so those events fall
    // through to the view's own handling.
    return { view ->
        view.setOnTouchListener { v, event ->
            if (event.pointerCount == 1) {
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        startY = event.rawY
                        lastY = event.rawY
                    }
                    MotionEvent.ACTION_MOVE -> {
                        lastY = event.rawY
                        // Damped drag: the offset approaches scrollFactor the further the finger moves
                        v.translationY = (Math.abs(startY - lastY).toDouble() / scrollFactor).let {
                            // With d = distance / scrollFactor, the offset is
                            // scrollFactor·(1−e^−d). One scrollFactor of finger travel gives about
                            // 63% of it, and two give about 86%. Moving up (startY > lastY) gives
                            // a negative translation.
                            val dist = scrollFactor * (1.0 - Math.exp(-it))
                            if (startY > lastY) -dist else dist
                        }.toFloat()
                    }
                    MotionEvent.ACTION_UP -> {
                        // On release the view eases back from wherever it was dragged to 0 over
                        // 300 ms. This runs even when the same gesture was a fling that popped the
                        // page.
                        ValueAnimator.ofFloat(v.translationY, 0f).apply {
                            duration = 300
                            interpolator = fastOutSlowInInterpolator
                            addUpdateListener { v.translationY = it.animatedValue as Float }
                        }.start()
                    }
                }
                // The detector must see every single-pointer event, including ACTION_DOWN, so that
                // onFling gets its start event. Its result becomes the listener's return value.
                detector.onTouchEvent(event)
            } else
                false
        }
    }
}

/**
 * Wraps detailView in a vertical scroller with a dark background and light grey text. idSignal is
 * passed through to detailView.
 */
fun sidebar(idSignal: Signal<Long>, imageSignal: Signal<ImageResponse>): View = ScrollView().apply {
    setBackgroundColor(Color.rgb(34, 35, 38))
    val contentView = LinearLayout(App.context).apply {
        setPadding(dp(16f), dp(12f), dp(16f), dp(8f))
    }
    contentView.v(detailView(idSignal, imageSignal, Color.rgb(212, 213, 217)), MATCH_PARENT, WRAP_CONTENT)
    addView(contentView)
}

/**
 * Returns the image id at index, or null when the index is past the end or the element is neither
 * an Image nor a cached Feed entry whose itemType is Image. A Feed entry that is not in feedCache
 * also gives null.
 */
fun getImageId(flow: Flow, index: Int) =
        if (flow.content.size > index) {
            val item = flow.content[index]
            when {
                item.type == ElementType.Feed -> App.model.resource.feedCache[item.id]?.get()?.let {
                    if (it.itemType == ElementType.Image) it.id else null
                }
                item.type == ElementType.Image -> item.id
                else -> null
            }
        } else null

/**
 * Inverse of getImageId: returns the index of the first element that resolves to imageId, either
 * directly or through a cached Feed entry. Returns -1 when the flow is null or nothing matches,
 * and the earliest index when there are duplicates.
 */
fun findPosition(flow: Flow?, imageId: Long) =
        flow?.content?.indexOfFirst {
            when {
                it.type == ElementType.Feed ->
                    App.model.resource.feedCache[it.id]?.get()?.let { feed ->
                        feed.id == imageId && feed.itemType == ElementType.Image
                    } ?: false
                it.type == ElementType.Image -> it.id == imageId
                else -> false
            }
        } ?: -1

/**
 * Image elements render as a ZoomImageView that loads the large size of whatever id the signal
 * emits, and onTap is forwarded to each view. A Feed handler built from this Image renderer is
 * then added, so the result handles both element types.
 */
fun renderer(onTap: () -> Unit) =
        flowRenderer(ElementType.Image to { _: Flow, imageIdSignal: Signal<Long> ->
            ZoomImageView(imageIdSignal.then { App.model.resource.image(it) }, ImageSize.large, onTap, {})
        }).let { it + (ElementType.Feed to feedNode(it)) }


/**
 * Clears and rebuilds the tag labels on every emission, so tags from a previous image never
 * remain. The '#' is for display only. The click listener gets the raw tag, so "sunset" shows as
 * "#sunset" and opens the flow for "sunset". An empty tag list leaves the layout empty.
 */
private fun imageTags(signal: Signal<ImageResponse>): FlowLayout =
        FlowLayout(7f).apply {
            signal.subscribe { image ->
                removeAllViews()
                image.tags.forEach {
                    val itemTag = "#$it"
                    TextView(App.context).apply {
                        text = itemTag
                        addView(this)
                        setTextColor(linkColor)
                        setFontSize(14f)
                        setOnClickListener(tagClickListener(it))
                    }
                }
            }
        }

/**
 * The cases are checked in order. With no session, the login dialog opens. With a session but no
 * profile, or with starRefresh.size >= maxStars, an out-of-stars dialog appears; for example, 3
 * used of 3 blocks the nomination. That dialog is shown only if an activity exists. Otherwise the
 * nominate event is sent.
 */
private fun nominateImage(imageId: Long) {
    val me = App.model.auth.currentSession?.me
    when {
        App.model.auth.currentSession == null -> loginDialog(0)
        me == null || me.starRefresh.size >= me.maxStars -> App.activity?.let { activity ->
            AlertDialog.Builder(activity)
                    .setTitle(R.string.nominate_title)
                    .setMessage(R.string.nominate_out_of_stars)
                    .setNeutralButton("Ok", null)
                    .show()
        }
        else -> App.model.event.nominate(imageId, ResourceType.Image, true)
    }
}

/**
 * Puts the profile header on the left and a right-aligned level column on the right, both
 * statsHeaderBarHeight tall. The level number redraws whenever the user signal emits.
 */
fun statsTopBar(signal: Signal<UserResponse>, color: Int, showNominate: Boolean = false) = FrameLayout(App.context).apply {
    v(profileMiniHeader(signal, statsHeaderBarHeight, color, showNominate), WRAP_CONTENT, dp(statsHeaderBarHeight), Gravity.LEFT)
    val levelBox = VBox()
    addView(levelBox, frameLayoutParams(WRAP_CONTENT, dp(statsHeaderBarHeight), Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
    levelBox.apply {
        addView(TextView(App.context).apply {
            setText(R.string.level)
            setTextColor(Color.GRAY)
        })
        addView(TextView(App.context).apply {
            signal.map { it.level.toString() }.subscribeWeak(this) { view, text -> view.text = text }
            setFontSize(28f)
            gravity = Gravity.RIGHT
            setTextColor(color)
        })
    }
}

/**
 * Builds the vertical metadata column in this order: author bar, publish line, feedback, nominate
 * row, title, description, tags, category, view count, EXIF. Dividers separate the groups. Each
 * part subscribes to imageSignal itself, so the whole column follows the current image.
 */
private fun detailView(idSignal: Signal<Long>, imageSignal: Signal<ImageResponse>, color: Int) =
        LinearLayout(App.context).apply {
            orientation = LinearLayout.VERTICAL
            // The author's user signal is derived from each image's user field, so the header
            // switches author when the image changes.
            v(statsTopBar(imageSignal.then { App.model.resource.user(it.user) }, color, true), MATCH_PARENT, WRAP_CONTENT)

            // Actual detail start
            addView(TextView(App.context).apply {
                // Renders as "<published_in> <category> - <time since created>".
                imageSignal.map { string(R.string.published_in) + " " + it.category + " - " + timeSince(it.created) }.subscribeWeak(this) { view, text -> view.text = text }
                setTextColor(color)
            }, linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT, dp(0f), dp(0f), dp(8f), dp(12f)))

            v(DetailedFeedback(imageSignal, color), MATCH_PARENT, dp(24f))
            v(divider(), MATCH_PARENT, 1, top = 14f, bottom = 14f)

            val nominateRow = LinearLayout(App.context)
            addView(nominateRow)
            nominateRow.apply {
                val iconSize = dp(28f)
                val star = ImageView(App.context).apply {
                    setImageResource(R.drawable.icon_star)
                    setColorFilter(Color.WHITE)
                    // The star turns gold when the image is nominated or is an inspiration, and
                    // white otherwise.
                    imageSignal.subscribe { setColorFilter(if (it.context.nominated || it.isInspiration) goldColor else Color.WHITE) }
                }
                addView(star, linearLayoutParams(iconSize, iconSize, dp(0f), dp(0f), dp(0f), dp(0f)))
                val text = TextView(App.context).apply {
                    setText("")
                    gravity = Gravity.CENTER_VERTICAL
                    imageSignal.subscribe {
                        setText(when {
                            it.isInspiration -> R.string.is_inspiration
                            it.context.nominated -> R.string.nominated
                            else -> R.string.nominate
                        })
                        setTextColor(if (it.context.nominated || it.isInspiration) goldColor else Color.WHITE)
                    }
                }
                addView(text, linearLayoutParams(WRAP_CONTENT, MATCH_PARENT, dp(8f), dp(0f), dp(0f), dp(0f)))
                // Repeats the star colour and label updates and also decides whether the row can
                // be clicked. The listener is removed for images that are already nominated, are
                // inspirations, or belong to the viewer, so only other users' unnominated images
                // can be nominated.
                imageSignal.subscribe {
                    val isMe = App.model.me.isMe(it.user)
                    val color = if (it.context.nominated || it.isInspiration) goldColor else Color.WHITE
                    star.setColorFilter(color)
                    text.setTextColor(color)
                    text.setText(when {
                        it.isInspiration -> R.string.is_inspiration
                        it.context.nominated -> R.string.nominated
                        else -> R.string.nominate
                    })
                    if (it.context.nominated || it.isInspiration || isMe) setOnClickListener(null)
                    else {
                        // The id is copied so that the click nominates the image that was shown
                        // when the listener was set.
                        val id = it.id
                        onClick { nominateImage(id) }
                    }
                }
            }

            v(divider(), MATCH_PARENT, 1, top = 14f, bottom = 14f)

            addView(TextView(App.context).apply {
                imageSignal.map { it.title }.subscribeWeak(this) { view, text -> view.text = text }
                setTextColor(color)
                setFontSize(18f)
            }, linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(10f)))

            addView(TextView(App.context).apply {
                imageSignal.map { it.description }.subscribeWeak(this) { view, text -> view.text = text }
                setTextColor(color)
                // Text lines are spaced at 1.2 times their normal height.
                setLineSpacing(0f, 1.2f)
            })

            v(imageTags(imageSignal))

            val categoryRow = LinearLayout(App.context)
            addView(categoryRow, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(12f), dp(0f)))
            categoryRow.apply {
                val iconSize = dp(28f)
                v(ImageView(App.context).apply {
                    // The icon comes from the categoryIcon extension and is replaced on each
                    // emission.
                    imageSignal.map { it.categoryIcon }.subscribeWeak(this) { view, drawable -> view.setImageDrawable(drawable) }
                }, iconSize, iconSize)
                addView(TextView(App.context).apply {
                    imageSignal.map { it.category }.subscribeWeak(this) { view, text -> view.text = text }
                    setTextColor(color)
                    gravity = Gravity.CENTER_VERTICAL
                    setFontSize(12f)
                }, linearLayoutParams(WRAP_CONTENT, MATCH_PARENT, dp(8f), dp(0f), dp(0f), dp(0f)))
            }

            val viewsRow = LinearLayout(App.context)
            addView(viewsRow, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(12f), dp(0f)))
            viewsRow.apply {
                addView(ImageView(App.context).apply {
                    setImageResource(R.drawable.icon_views)
                    setColorFilter(Color.WHITE)
                }, linearLayoutParams(dp(22f), dp(22f), dp(0f), dp(0f), dp(0f), dp(0f)))
                addView(TextView(App.context).apply {
                    // Shows the raw view count as a plain integer, with no formatting.
                    imageSignal.map { it.count.views.toString() }.subscribeWeak(this) { view, text -> view.text = text }
                    setTextColor(color)
                    gravity = Gravity.CENTER_VERTICAL
                    setFontSize(11f)
                }, linearLayoutParams(WRAP_CONTENT, MATCH_PARENT, dp(6f), dp(0f), dp(0f), dp(0f)))
            }

            v(divider(), MATCH_PARENT, 1, top = 14f, bottom = 14f)

            v(ExifView(imageSignal, color))
        }

/**
 * The gradient starts at semi-transparent black at the bottom and fades to transparent upward, so
 * the white action buttons stay readable over bright photos.
 */
fun detailBottomBar(signal: Signal<ImageResponse>, onComment: (Long) -> Unit) =
        FrameLayout(App.context).apply {
            setPadding(dp(10f), dp(10f), dp(10f), dp(10f))
            setBackgroundDrawable(GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(Color.argb(150, 0, 0, 0), Color.TRANSPARENT)))
            v(ActionButtons(signal, ResourceType.Image, Color.WHITE, onComment), WRAP_CONTENT, dp(barHeight), Gravity.CENTER)
        }

fun detailTopBar(signal: Signal<ImageResponse>, onInfo: (View) -> Unit) =
        FrameLayout(App.context).apply {
            setPadding(dp(10f), dp(10f), dp(10f), dp(10f))
            // The same dark gradient is mirrored from the top. The close button pops the current
            // layer instead of the page.
            setBackgroundDrawable(GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.argb(150, 0, 0, 0), Color.TRANSPARENT)))
            val closeButton = iconButton(Icons.close)
            addView(closeButton, frameLayoutParams(dp(50f), dp(50f), Gravity.LEFT, dp(0f), dp(0f), dp(0f), dp(0f)))
            closeButton.apply {
                setPadding(dp(8f), dp(8f), dp(8f), dp(8f))
                alpha = 1f
                setOnClickListener { popLayer() }
            }
            val buttons = LinearLayout(App.context)
            addView(buttons, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT, dp(0f), dp(0f), dp(0f), dp(0f)))
            buttons.apply {
                lateinit var deleteButton: TextField
                lateinit var editButton: TextField
                // Delete and edit start out GONE and appear only after the signal shows that the
                // viewer owns the image.
                deleteButton = iconButton(Icons.bin, textSize = 23f)
                addView(deleteButton, linearLayoutParams(dp(50f), dp(50f), dp(0f), dp(0f), dp(0f), dp(0f)))
                deleteButton.apply {
                    setPadding(dp(10f), dp(10f), dp(10f), dp(10f))
                    alpha = 1f
                    visibility = View.GONE
                }
                editButton = iconButton(Icons.edit, textSize = 23f)
                addView(editButton, linearLayoutParams(dp(50f), dp(50f), dp(0f), dp(0f), dp(0f), dp(0f)))
                editButton.apply {
                    setPadding(dp(10f), dp(10f), dp(10f), dp(10f))
                    alpha = 1f
                    visibility = View.GONE
                }
                val infoButton = iconButton(Icons.info)
                addView(infoButton, linearLayoutParams(dp(50f), dp(50f), dp(0f), dp(0f), dp(0f), dp(0f)))
                infoButton.apply {
                    setPadding(dp(8f), dp(8f), dp(8f), dp(8f))
                    alpha = 1f
                    onClick(onInfo)
                }
                // Re-evaluated on every emission. For another user's image both buttons are hidden
                // and their listeners cleared, so a bar that was reused from the owner's image
                // cannot delete or edit someone else's.
                signal.subscribe {
                    val id = it.id
                    if (App.model.me.isMe(it.user)) {
                        deleteButton.apply {
                            visibility = View.VISIBLE
                            setOnClickListener(deleteClickListener(id))
                        }
                        editButton.apply {
                            visibility = View.VISIBLE
                            setOnClickListener(editClickListener(id))
                        }
                    } else {
                        deleteButton.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                        editButton.apply {
                            visibility = View.GONE
                            setOnClickListener(null)
                        }
                    }
                }
            }
        }

/**
 * Returns a toggle that fades the given views out or back in, with state kept in the captured
 * hidden flag and one reused animator. At least one view is needed, because views[0].alpha is the
 * starting point for both directions.
 */
fun autoHideHud(vararg views: View): () -> Unit {
    var hidden = false
    val hudAnimator = ValueAnimator()
    // Each frame makes hidden views VISIBLE again before setting alpha, so a fade-in works even
    // after the views were set GONE.
    hudAnimator.addUpdateListener { anim ->
        views.forEach {
            if (it.visibility != View.VISIBLE)
                it.visibility = View.VISIBLE
            it.alpha = anim.animatedValue as Float
        }
    }
    val hudAnimListener = object : Animator.AnimatorListener {
        // Views are only set GONE if hidden is still true when the animation ends. cancel() also
        // triggers this on a running fade, and the next frame's update makes the views visible
        // again.
        override fun onAnimationEnd(animation: Animator) {
            if (hidden)
                views.forEach { it.visibility = View.GONE }
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }
    hudAnimator.addListener(hudAnimListener)

    // The fade-out takes 600 ms from the current alpha to 0. hidden is set before cancel so that a
    // cancelled fade-in ends in the hidden state.
    val hide = {
        hidden = true
        hudAnimator.cancel()
        hudAnimator.duration = 600
        hudAnimator.setFloatValues(views[0].alpha, 0f)
        hudAnimator.start()
    }
    return {
        // Showing cancels any fade-out and runs from the current alpha to 1 in 250 ms. For
        // example, toggling at alpha 0.4 animates 0.4→1.
        if (hidden) {
            hudAnimator.cancel()
            hudAnimator.duration = 250
            hudAnimator.setFloatValues(views[0].alpha, 1f)
            hudAnimator.start()
            hidden = false
        } else {
            hide()
        }
    }
}

/**
 * Does nothing when there is no activity. Yes sends the delete request without waiting for its
 * result, then closes the dialog and, if pop is true, leaves the page.
 */
fun deleteImageDialog(imageId: Long, pop: Boolean) {
    App.activity?.let { activity ->
        AlertDialog.Builder(activity)
                .setTitle(R.string.confirm_delete)
                .setPositiveButton(R.string.yes) { dialog, _ ->
                    App.model.resource.delete(imageId, ResourceType.Image, {})
                    dialog.dismiss()
                    if (pop) popPage()
                }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.dismiss() }
                .show()
    }
}

/**
 * Used by the top bar, so a confirmed delete also pops the detail page.
 */
fun deleteClickListener(id: Long) = View.OnClickListener { deleteImageDialog(id, true) }

fun editClickListener(id: Long) = View.OnClickListener { pushPage(ImageEditorPage.withId(id)) }

/**
 * Opens the tag flow page for the tag without a '#'.
 */
fun tagClickListener(tag: String) = View.OnClickListener { pushPage(TagFlowPage.forTag(tag)) }
