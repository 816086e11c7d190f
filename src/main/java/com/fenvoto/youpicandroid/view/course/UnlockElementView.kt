/*
 * Wraps a body view built from the click callback and overlays a 28dp check circle in its
 * top-right corner that shows only while clicked emits true. The view takes the full given width
 * and the body's unconstrained measured height. The check is laid out 4dp in from the top and
 * right edges, on top of the body.
 */
package com.fenvoto.youpicandroid.view.course

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.unspecifiedMeasure
import com.fenvoto.youpicandroid.util.v

class UnlockElementView (content: (() -> Unit) -> View, click: (()->Unit), clicked: Signal<Boolean>, context: Context) : ViewGroup(context) {
    val body: View
    val check: QuizCircle
    init {
        // The content factory receives click, so the body decides when to fire it; this view
        // attaches no click handler of its own.
        body = v(content(click), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // translucent blue checkmark, shown only while clicked
        check = QuizCircle(Icons.checkmark, blueColor and 0xFFFFFF or 0xA0000000.toInt(), Color.WHITE, true);

        // Added after the body, so the check draws on top of it.
        addView(check);

        clicked.subscribe { check.visibility = if (it) View.VISIBLE else View.GONE }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = View.MeasureSpec.getSize(widthMeasureSpec);
        val s = exactMeasure(dp(28f))
        check.measure(s, s);

        body.measure(exactMeasure(w), unspecifiedMeasure());

        // The height spec is ignored, and the body's natural height decides the view's height.
        setMeasuredDimension(w, body.measuredHeight);
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val width = right - left;
        val padding = dp(4f)
        body.layout(0, 0, width, bottom - top);
        // With a width of 300px and 4px padding, the check spans 268 to 296 horizontally and 4 to
        // 32 vertically, taking dp values as pixels.
        check.layout(width - padding - check.measuredWidth, padding, width - padding, padding + check.measuredHeight);
    }
}
