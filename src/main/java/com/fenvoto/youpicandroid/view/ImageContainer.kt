/*
 * A Fresco drawee view whose width follows its parent and whose height is that width times aspect.
 * A nonzero fixedAspect is used permanently. Otherwise aspect starts at 0.75 and becomes the
 * loaded image's height-to-width ratio once the final image arrives, which triggers a relayout.
 * Each call to update builds a new controller carrying the shared listener.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.subscribeWeak

class ImageContainer(val fixedAspect: Float = 0f, useCenterCrop: Boolean = false, placeholder: Drawable? = null) : SimpleDraweeView(App.context) {
    /**
     * 0 means the view adapts to the image; 0.75 is only the height used before the image loads.
     */
    var aspect = if (fixedAspect == 0f) 0.75f else fixedAspect
    val listener: ControllerListener<ImageInfo> = object : ControllerListener<ImageInfo> {
        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
            if (imageInfo == null) { return }
            if (fixedAspect == 0f) {
                // For example, a 1200×800 image gives an aspect of 800 / 1200 ≈ 0.667.
                aspect = imageInfo.height.toFloat() / imageInfo.width
            }
            // Without this call, onMeasure would keep the old height after the aspect changes.
            requestLayout()
        }

        override fun onRelease(id: String?) {}
        override fun onSubmit(id: String?, callerContext: Any?) {}
        override fun onFailure(id: String?, throwable: Throwable?) {}
        override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {}
        override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {}
    }

    init {
        layoutParams = layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // FIT_CENTER applies only in adaptive mode without center crop, where the view takes on
        // the image's proportions anyway.
        scaleType = if (fixedAspect == 0f && !useCenterCrop) { ImageView.ScaleType.FIT_CENTER } else { ImageView.ScaleType.CENTER_CROP }
        val builder = GenericDraweeHierarchyBuilder(App.context.resources)
        // Falls back to a light gray block when no placeholder is supplied.
        builder.setPlaceholderImage(placeholder ?: ColorDrawable(Color.LTGRAY))
        hierarchy = builder.build()
    }

    fun update(url: String) {
        val controller = Fresco.newDraweeControllerBuilder()
            .setControllerListener(listener)
            .setUri(if (url.isBlank()) null else url)
            .build()
        setController(controller)
    }

    fun subscribeTo(signal: Signal<String>) {
        signal.subscribeWeak(this) { update(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec).toFloat()
        // The height spec is ignored; for example, a width of 1080 with aspect 0.75 measures 810
        // high.
        val h = (w * aspect).toInt()
        setMeasuredDimension(w.toInt(), h)
    }
}
