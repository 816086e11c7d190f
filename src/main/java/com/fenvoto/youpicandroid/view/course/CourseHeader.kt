/*
 * Lays out the top bar of a chapter page: a back icon that pops the page, a title bound to the
 * current chapter's name, PREVIOUS and NEXT buttons wired to ChapterContext, and a thin bottom
 * strip with a HeaderProgress view drawn over it. Height is fixed as bar plus button row plus
 * topInset, while width is taken from the parent spec. onLayout picks between a wide arrangement
 * with both buttons at the right edge and a narrow one that hides them and centers the title,
 * depending on threshold.
 */
package com.fenvoto.youpicandroid.view.course

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.barBackground
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.TextBinder
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.util.onClick
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.topInset
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.TextField
import com.fenvoto.youpicandroid.view.iconButton

class CourseHeader(val chapter: ChapterContext) : ViewGroup(App.context) {
    // below this width the prev/next buttons are hidden and the title is centered
    private val threshold = dp(600f);
    private val barHeight = dp(4f)
    private val buttonHeight = dp(44f)
    private val margin = dp(8f)
    private val prev: TextView
    private val next: TextView
    private val bar: View
    private val progress: HeaderProgress
    private val menuButton: TextField
    private val courseName: TextView
    init {
        prev = TextView(App.context).apply {
            // Both buttons get fixed 80dp by 44dp layout params, and onLayout relies on those
            // measured sizes to place them against the right edge.
            addView(this, dp(80f), buttonHeight)
            this.setText("PREVIOUS")
            this.setTextColor(0xFF000000.toInt())
            this.gravity = Gravity.CENTER;
            onClick{
                chapter.prev()
            }
        }

        next = TextView(App.context).apply {
            addView(this, dp(80f), buttonHeight)
            this.setText("NEXT")
            this.setTextColor(0xFFFFFFFF.toInt())
            this.gravity = Gravity.CENTER;
            onClick{
                chapter.next()
            }
        }
        // Unlike the footer, only the NEXT text color reacts to unlocked; the header buttons have
        // no background of their own.
        chapter.unlocked.subscribe {
            if (it) {
                next.setTextColor(0xFF000000.toInt())
            } else {
                next.setTextColor(0xFF888888.toInt())
            }
        }

        // A translucent black track across the full bottom width, behind the progress view.
        bar = View(App.context).also {
            addView(it, LayoutParams.MATCH_PARENT, barHeight)
            it.setBackgroundColor(Color.argb(0x78, 0, 0, 0));
        }

        progress = v(HeaderProgress(chapter));

        menuButton = iconButton(Icons.back, 0xFF000000.toInt()).also {
            addView(it)
            it.onClick{
                popPage()
            }
        }
        // The title text follows the chapter signal, so switching chapters updates it without
        // rebuilding the header.
        val signal = chapter.chapter.map { it.name };

        courseName = TextView(App.context).apply {

            signal.subscribeWeak(this, TextBinder)
            addView(this)
            setTextColor(0xFF000000.toInt());
            setFontSize(20f);
            this.gravity = Gravity.CENTER
        }
        setBackgroundColor(barBackground)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, with a 24dp inset the header is 4 + 44 + 24 = 72dp tall, and the height
        // spec is ignored.
        val height = barHeight + buttonHeight + topInset
        // Children get the parent's width spec and at most the full header height, so the title
        // may measure as wide as the whole bar.
        measureChildren(widthMeasureSpec, atMostMeasure(height))

        setMeasuredDimension(width, height)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l;
        val height = b - t
        // Vertical center of the button row, which sits below the top inset; every row child is
        // centered on it using half its measured height.
        val y = buttonHeight/2 + topInset;
        val titleH = courseName.measuredHeight/2;
        val menuH = menuButton.measuredHeight/2;

        // The bar and the progress view share the bottom barHeight strip; progress is added later,
        // so it draws on top, at its own measured width from the left.
        bar.layout(0, height - barHeight,  width, height)

        progress.layout(0, height - barHeight,  progress.measuredWidth, height)

        // The back icon sits margin pixels from the left edge, vertically centered in the button
        // row.
        menuButton.layout(margin, y - menuH, margin + menuButton.measuredWidth, y + menuH)


        // Wide layout: NEXT is flush right and PREVIOUS ends where NEXT begins; the title starts
        // at buttonHeight plus margin (44dp + 8dp = 52dp), which leaves a square slot for the back
        // icon.
        if (width > threshold) {
            prev.visibility = View.VISIBLE
            next.visibility = View.VISIBLE

            val nextL = width - next.measuredWidth
            prev.layout(nextL - prev.measuredWidth, y - prev.measuredHeight/2, nextL, y+prev.measuredHeight/2)
            next.layout(width - next.measuredWidth, y - next.measuredHeight/2, width, y+next.measuredHeight/2)

            val l1 = buttonHeight + margin
            courseName.layout(
                    l1,
                    y - titleH,
                    l1 + courseName.measuredWidth,
                    y + titleH)
        } else {
            // Narrow layout: both buttons become GONE and the title is centered horizontally on
            // width/2 using its measured width.
            prev.visibility = View.GONE
            next.visibility = View.GONE
            val x = width/2
            val w = courseName.measuredWidth / 2;
            courseName.layout(x - w, y - titleH, x + w, y + titleH)
        }

    }
}
