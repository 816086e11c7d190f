/*
 * Toggles its image id in a set shared with the caller and redraws. When the id is in the set,
 * onDraw tints the thumb at half opacity and centres the icon glyph. Every node given the same set
 * sees the same selection on its next draw.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.style.wrongColor
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.iconFont
import com.fenvoto.youpicandroid.util.tdp
import com.fenvoto.youpicandroid.util.then
import com.fenvoto.youpicandroid.view.ImageView

/**
 * An image thumb that a tap puts into or takes out of the selection, marked with a check (additive) or a cross
 */
class SelectorNode(private val selection: MutableSet<Long>, private val id: Signal<Long>, additive: Boolean) :
        ImageView(ImageSize.medium, onClick = null) {
    private val tint = if (additive) blueColor else wrongColor
    private val icon = if (additive) Icons.checkmark else Icons.remove
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = tdp(24f)
        textAlign = Paint.Align.CENTER
        typeface = iconFont
    }

    init {
        subscribeTo(id.then { App.model.resource.image(it) })
        setOnClickListener {
            // remove returns false when the id is absent, so one call either removes or adds it. A
            // tap does nothing while the id signal is empty.
            id.get()?.let { if (!selection.remove(it)) selection.add(it) }
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (id.get() in selection) {
            // Keeps the colour's RGB and lowers alpha to 0x80, e.g. 0xFF1E88E5 becomes 0x801E88E5.
            canvas.drawColor(tint and 0x80FFFFFF.toInt())
            // Offsetting by ascent and descent centres the glyph vertically, not just its
            // baseline.
            canvas.drawText(icon, width / 2f, (height - paint.ascent() - paint.descent()) / 2f, paint)
        }
    }
}
