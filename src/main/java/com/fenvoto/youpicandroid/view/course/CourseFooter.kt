/*
 * Builds a bottom bar split into equal PREVIOUS and NEXT halves whose clicks call prev() and
 * next() on the shared ChapterContext. The NEXT half is restyled from the context's unlocked
 * signal: blue with white text on true, grey on false. onMeasure gives both children the same
 * exact half-width, 44dp-high size, and onLayout then places them side by side.
 */
package com.fenvoto.youpicandroid.view.course

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.barBackground
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.onClick

class CourseFooter(context: ChapterContext) : ViewGroup(App.context) {
    private val prev: TextView;
    private val next: TextView;
    init {
        prev = TextView(App.context).apply {
            addView(this)
            this.setText("PREVIOUS")
            this.setBackgroundColor(barBackground);
            this.setTextColor(0xFF000000.toInt())
            this.gravity = Gravity.CENTER;
            onClick{
                context.prev()
            }
        }

        next = TextView(App.context).apply {
            addView(this)
            this.setText("NEXT")
            this.setBackgroundColor(blueColor);
            this.setTextColor(0xFFFFFFFF.toInt())
            this.gravity = Gravity.CENTER;

            onClick{
                context.next()
            }
        }
        // Only the colors change here; the NEXT click handler calls next() whatever unlocked last
        // emitted, so any gating has to happen inside ChapterContext.
        context.unlocked.subscribe {
            if (it) {
                next.setTextColor(0xFFFFFFFF.toInt())
                next.setBackgroundColor(blueColor );
            } else {
                next.setTextColor(0xFF888888.toInt())
                next.setBackgroundColor(0xFFCCCCCC.toInt());
            }
        }
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored, so the footer is always 44dp tall whatever the parent
        // offers.
        val height = dp(44f);
        val hf = exactMeasure(width / 2)
        val vf = exactMeasure(height)


        prev.measure( hf, vf);
        next.measure( hf, vf);

        setMeasuredDimension(width, height);
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        // With an odd width such as 101, prev spans 0 to 50 and next spans 50 to 101, so next
        // takes the spare pixel even though both were measured at 50.
        val x = width / 2
        val height = b - t
        prev.layout(0, 0, x, height)
        next.layout(x, 0, width, height)
    }
}
