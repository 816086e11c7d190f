/*
 * Shows one remote image through a SimpleDraweeView, sized from the image's aspect ratio and
 * covered by a blocker when it is adult content. update, called directly or by subscribeTo for
 * each signal value, records the id, aspect, placeholder colour and nudity flag. onMeasure sizes
 * the view from the stored or fixed aspect, and onDraw chooses between the image and the blocker.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.ImagePage
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak

open class ImageView(
    val size: ImageSize,
    val flow: Flow? = null,
    val fixedAspect: Float = 0f,
    fill: Boolean = false,
    val background: Int = Color.LTGRAY,
    val onClick: (ImageResponse.() -> Unit)? = {
        pushPage(ImagePage.withId(id, flow))
    }
) : SimpleDraweeView(App.context) {

    private var imageId: Long = 0
    private var imageAspect = 0f
    private var isNude = false
    private var previewColor = previewColor(null)

    init {
        hierarchy.setPlaceholderImage(ColorDrawable(previewColor))
        // Images that set their own size keep the whole bitmap visible; a fixed aspect or fill
        // crops the bitmap to the view instead.
        scaleType = if (fixedAspect == 0f && !fill) ScaleType.FIT_CENTER else ScaleType.CENTER_CROP
        if (onClick != null) {
            // Runs onClick with the cached response for the current id as its receiver. If the
            // lookup or get() yields null, the click does nothing.
            setOnClickListener {
                (App.model.resource.imageCache[imageId])?.get()?.onClick()
            }
        }
    }

    private fun previewColor(response: ImageResponse?): Int {
        // A zero preview colour falls back to the background. Otherwise the lowest byte is dropped
        // and full alpha is forced, e.g. 0x1388C9FF becomes 0xFF1388C9.
        return if (response == null || response.previewColor == 0L) background
        else ((response.previewColor ushr 8) or 0xFF000000).toInt()
    }

    fun update(response: ImageResponse) {
        // Reloading is skipped when the id is unchanged, but the nudity flag below is refreshed on
        // every call.
        if (response.id != imageId) {
            imageId = response.id
            // Aspect is height over width, so 800 wide by 600 high gives 0.75; missing dimensions
            // default to 0.75. A layout is requested only when the aspect actually changes.
            val aspect = if (response.width > 0 && response.height > 0) response.height.toFloat() / response.width else 0.75f
            if (fixedAspect == 0f && aspect != imageAspect) {
                imageAspect = aspect
                requestLayout()
            }
            setImageURI(response.url?.formatUrl(size))
            val color = previewColor(response)
            if (color != previewColor) {
                previewColor = color
                hierarchy.setPlaceholderImage(ColorDrawable(previewColor))
            }
        }
        isNude = (response.categoryId == Categories.nudeId) || response.nsfw
    }

    fun subscribeTo(signal: Signal<ImageResponse>) {
        subscribeWeak(signal, this) {
            update(it)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val aspect = if (fixedAspect == 0f) imageAspect else fixedAspect
        val width: Int
        val height: Int
        // With one side exact, the other follows the aspect: an exact width of 400 with aspect
        // 0.75 gives height 300. An exact height with no aspect yet gives width 0.
        if (widthMode == View.MeasureSpec.EXACTLY || heightMode == View.MeasureSpec.EXACTLY) {
            if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                width = widthSize
                height = heightSize
            } else if (widthMode == View.MeasureSpec.EXACTLY) {
                width = widthSize
                height = (width * aspect).toInt()
            } else {
                height = heightSize
                width = if (aspect == 0f) 0 else (height / aspect).toInt()
            }
        } else {
            // Otherwise the view fills the width unless that exceeds a bounded height. For width
            // 400, at-most height 200 and aspect 0.75, 300 > 200, so the result is height 200 and
            // width 266.
            val sHeight = (widthSize * aspect).toInt()
            if (sHeight > heightSize && heightMode != View.MeasureSpec.UNSPECIFIED) {
                height = heightSize
                width = (height / aspect).toInt()
            } else {
                width = widthSize
                height = sHeight
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        // Without a signed-in user, the blocker is always drawn for adult images.
        val showNude = App.model.auth.currentSession?.me?.showNude ?: false
        if (!showNude && isNude) {
            drawNudeBlocker(canvas, false)
        } else super.onDraw(canvas)
    }
}
