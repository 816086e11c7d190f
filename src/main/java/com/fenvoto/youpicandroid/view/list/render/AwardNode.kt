/*
 * Shows an award as a square image with its label centred below it, both filled from the award
 * loaded for the id signal. The image is as tall as the node is wide. The node takes its height
 * directly from the parent's size, so that height must leave room for the label under the square.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v

/**
 * Award node.
 */
class AwardNode(id: Signal<Long>) : ViewGroup(App.context) {

    override fun onMeasure(width: Int, height: Int) {
        val w = View.MeasureSpec.getSize(width)
        val h = View.MeasureSpec.getSize(height)

        imageView.measure(exactMeasure(w), exactMeasure(w))
        textView.measure(atMostMeasure(w), unspecifiedMeasure())

        // The height is the parent spec's size whatever its mode. The node does not grow to fit
        // the label.
        setMeasuredDimension(w, h)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val margin = dp(4f)
        imageView.layout(0, 0, w, w)
        // Centres the label horizontally, one small margin below the image.
        textView.layout(w / 2 - textView.measuredWidth / 2, w + margin,
                w / 2 + textView.measuredWidth / 2, w + margin + textView.measuredHeight)
    }

    val imageView: SimpleDraweeView = v(SimpleDraweeView(App.context))

    val textView = TextView(App.context).apply {
        text = ""
        // this@apply is the TextView, and addView is the enclosing node's method, so the label is
        // added with default layout params.
        addView(this@apply)
        setTextColor(0xFF000000.toInt())
        typeface = Typeface.DEFAULT_BOLD
        gravity = Gravity.CENTER
    }

    init {
        then(id) { App.model.resource.award(it) }.subscribeWeak(this) { node, award ->
            node.imageView.setImageURI("https://photos.example/images/awards/png/${award.name}.png")
            // An award type with no entry in awardNames shows empty text.
            node.textView.text = awardNames[award.type].orEmpty()
        }
    }
}
