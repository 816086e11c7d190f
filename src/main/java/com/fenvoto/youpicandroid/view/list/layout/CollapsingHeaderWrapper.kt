/*
 * Wraps a Layout so scrolling first resizes a collapsing header between minHeight and maxHeight,
 * and passes only the rest of the delta to the wrapped layout. The height lives in current and is
 * pushed out through setHeight. Both must be set, and current must hold a non-null value, before
 * the returned layout is used. Upward scrolling grows the header only after the list reaches its
 * top, unless inflateImmediate is set. When binary is set, endScroll snaps a half-open header to
 * an end.
 */
package com.fenvoto.youpicandroid.view.list.layout

import android.animation.ValueAnimator
import com.fenvoto.youpicandroid.util.fastOutSlowInInterpolator
import com.fenvoto.youpicandroid.view.list.ListView
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.max
import kotlin.math.min

internal class CollapsingHeaderWrapper : HeaderWrapper {

    var maxHeight = 0
    var minHeight = 0
    var binary = false
    lateinit var setHeight: (Int) -> Unit
    lateinit var current: AtomicReference<Int?>
    var inflateImmediate = false

    /**
     * Every Layout call not overridden here goes straight to the wrapped layout.
     */
    override fun invoke(view: ListView<*>, layout: Layout): Layout = object : Layout by layout {

        override fun scrollTo(manager: Manager, position: Int) {

            // Jumping to the first item reopens the header over 200 ms while the list repositions
            // at once. Each frame also writes current, so a scroll during the animation starts
            // from the animated height.
            if (position == 0) {
                ValueAnimator.ofInt(current.get()!!, maxHeight).apply {
                    duration = 200
                    interpolator = fastOutSlowInInterpolator
                    addUpdateListener {
                        (it.animatedValue as Int).let {
                            setHeight(it)
                            current.set(it)
                        }
                    }
                    start()
                }
            }

            layout.scrollTo(manager, position)
        }

        override fun endScroll(manager: Manager, position: Int) {
            if(binary && current.get()!! != maxHeight && current.get()!! != minHeight) {
                // Snaps to the nearer end: with min 100 and max 300 the test compares against 100,
                // so 210 opens fully and 190 collapses.
                val height = if(current.get()!! - minHeight > (maxHeight - minHeight) / 2) maxHeight else minHeight
                ValueAnimator.ofInt(current.get()!!, height).apply {
                    duration = 200
                    interpolator = fastOutSlowInInterpolator
                    addUpdateListener {
                        (it.animatedValue as Int).let {
                            setHeight(it)
                            current.set(it)
                        }
                    }
                    start()
                }
            }
        }

        fun scrollDelayed(manager: Manager, delta: Int, count: Int, padTop: Int, padBot: Int): Int {
            val scrolled = layout.scroll(manager, delta, count, padTop, padBot)

            // The list moved less than asked, and the leftover grows the header: delta -30 with
            // scrolled -10 adds 20 to the height and reports -30.
            if (scrolled > delta) {
                val height = min(maxHeight, current.get()!! + scrolled - delta)
                val diff = current.get()!! - height
                if (current.get()!! != height) {
                    setHeight(height)
                    current.set(height)
                }
                return scrolled + diff
            }

            return scrolled
        }

        override fun scroll(manager: Manager, delta: Int, count: Int, padTop: Int, padBot: Int): Int {
            if (delta != 0) {
                if (delta < 0 && !inflateImmediate) {
                    return scrollDelayed(manager, delta, count, padTop, padBot)
                }

                // With current 300, min 100, max 300 and delta 50, the height becomes 250 and diff
                // is 50. The wrapped layout then gets 0, and 50 is returned.
                val height = max(minHeight, min(maxHeight, current.get()!! - delta))
                val diff = current.get()!! - height

                if (current.get()!! != height) {
                    setHeight(height)
                    current.set(height)
                }

                return layout.scroll(manager, delta - diff, count, padTop, padBot) + diff
            }
            return layout.scroll(manager, 0, count, padTop, padBot)
        }
    }

}
