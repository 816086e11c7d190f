/*
 * Holds the pages of one layer stacked on top of each other, each sized exactly to the container
 * and laid out at its origin. Touch events go only to the active view, which append and activate
 * set, so covered pages receive no input.
 */
package com.fenvoto.youpicandroid.page

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.exactMeasure

internal class Container : ViewGroup(App.context) {
    private var active: View? = null
    private val pages = ArrayList<Page>()
    
    fun prepend(page: Page) {
        pages.add(0, page)
        addView(page.content, 0)
    }
    
    fun append(page: Page) {
        pages += page
        addView(page.content)
        active = page.content
    }
    
    fun removePage(page: Page) {
        if (pages.remove(page))
            removeView(page.content)
    }
    
    fun removeAll() {
        pages.clear()
        removeAllViews()
    }
    
    fun activate(active: View) {
        this.active = active
    }
    
    /**
     * Returns false when no view is active, so the event counts as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?) = active?.dispatchTouchEvent(ev) ?: false
    
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) =
        pages.forEach { it.content.layout(0, 0, r - l, b - t) }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        // Only the size of the incoming specs is kept; the mode is dropped and every page gets an
        // exact spec.
        val wSpec = exactMeasure(w)
        val hSpec = exactMeasure(h)
        pages.forEach { it.content.measure(wSpec, hSpec) }
        setMeasuredDimension(w, h)
    }
}
