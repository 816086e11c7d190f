/*
 * Draws one menu row: a grey icon, a black title and, when the item has a badge, a small counter
 * over the icon's corner. Clicking builds a fresh page from the item and pushes it, and the
 * background turns light grey while the active signal holds this item's type, otherwise it shows
 * the selectable item background.
 */
package com.fenvoto.youpicandroid.page

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.atMostMeasure
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.selectableItemBackground
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.TextField

internal class ItemView(
    item: PageItem,
    active: Signal<Page.Type>
) : ViewGroup(App.context) {
    private val icon: ImageView
    private val title: TextView
    private val counter: TextField?
    
    init {
        icon = ImageView(App.context)
            .apply {
                setImageResource(item.icon)
                this@ItemView.addView(this)
                setColorFilter(Color.GRAY)
            }
        
        title = TextView(App.context)
            .apply {
                text = App.context.getString(item.name)
                this@ItemView.addView(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                setTextColor(Color.BLACK)
                setFontSize(16f)
                gravity = Gravity.CENTER_VERTICAL
            }
        
        counter = item.badge?.let { v(eventCounter(it)) }
        
        setOnClickListener { pushPage(item.page()) }
        
        active.subscribeWeak(this) {
            if (it == item.type) setBackgroundColor(Color.rgb(241, 241, 241))
            else setBackgroundDrawable(selectableItemBackground)
        }
    }
    
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Vertical centre of the row; icon and title are both centred on it.
        val v = (b - t) / 2
        
        val icT = v - icon.measuredHeight / 2
        val icL = dp(12f)
        val icR = icL + icon.measuredWidth
        
        // With the 12dp left inset, this 20dp gap makes up the 32dp subtracted from the title's
        // width in onMeasure.
        val tiL = icR + dp(20f)
        val tiR = tiL + title.measuredWidth
        
        icon.layout(icL, icT, icR, icT + icon.measuredHeight)
        title.layout(tiL, v - title.measuredHeight / 2, tiR, v + title.measuredHeight / 2)
        
        counter?.takeIf { it.visibility != View.GONE }?.apply {
            // Overlaps the icon's top-right corner by three quarters of the counter: with a 20px
            // counter, left is icR - 15 and top is icT - 5, so 5px stick out above and to the
            // right.
            val left = icR - (measuredWidth - measuredWidth / 4)
            val top = icT - measuredHeight / 4
            layout(left, top, left + measuredWidth, top + measuredHeight)
        }
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        
        icon.measure(atMostMeasure(h), atMostMeasure(h))
        title.measure(atMostMeasure(w - icon.measuredWidth - dp(32f)), atMostMeasure(h))
        
        // A gone counter is neither measured nor laid out; otherwise it gets an exact 20dp square.
        counter?.takeIf { it.visibility != View.GONE }?.apply { exactMeasure(dp(20f)).apply { measure(this, this) } }
        
        setMeasuredDimension(w, h)
    }
}
