/*
 * Draws a read-only summary of an image's EXIF data on a single custom View, with no child views.
 * A large camera icon sits at the top left, with the camera text to its right and the smaller lens
 * icon and text below that. Six small icon-and-text entries follow, two per row. Bitmaps and
 * matrices are prepared at construction, onMeasure places the entries from the measured width, and
 * onDraw only paints the stored state. Each image emitted by the signal replaces all eight texts
 * and triggers a repaint.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.tdp

class ExifView(signal: Signal<ImageResponse>, color: Int) : View(App.context) {

    /**
     * These sizes are plain units that pass through tdp before they are used as pixels.
     */
    private val cameraSize = 80f
    private val cameraPadding = 10f

    private val lensSize = 28f

    private val entryPadding = 6f
    private val entryHeight = 28f
    private val entrySize = 20f
    private val entryTextPadding = 8f

    var cameraText = ""
    var lensText = ""

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = color
        it.textSize = tdp(10.5f)
    }

    private val bitmapPaint = Paint().also {
        // SRC_ATOP paints color only over the icon's opaque pixels, so the icon keeps its shape
        // and becomes one flat colour.
        it.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        it.isFilterBitmap = true
    }

    private val cameraBitmap = bmp(R.drawable.exif_camera)
    private val lensBitmap = bmp(R.drawable.exif_lens)

    private val cameraMatrix = matrix(cameraBitmap, 0f, 0f, cameraSize)
    /**
     * The lens icon starts cameraPadding to the right of the camera icon and shares its bottom
     * edge: x = 80 + 10 = 90, y = 80 − 28 = 52.
     */
    private val lensMatrix = matrix(lensBitmap, cameraSize + cameraPadding, cameraSize - lensSize, lensSize)

    /**
     * createEntries fills all six slots in init before the subscription runs, which is why the
     * later !! accesses hold.
     */
    private val entries = arrayOfNulls<ExifViewEntry>(6)

    init {
        createEntries()

        // The handler works on the view argument passed in rather than capturing this.
        signal.subscribeWeak(this) { view, img ->
            view.apply {
                // A null or empty value shows as "-", so no row is ever drawn blank after an
                // update.
                cameraText = img.exifCamera.withPlaceholder()
                lensText = img.exifLens.withPlaceholder()

                entries[0]!!.text = img.exifAperture.withPlaceholder()
                entries[1]!!.text = img.exifFocal.withPlaceholder()
                entries[2]!!.text = img.exifExposure.withPlaceholder()
                entries[3]!!.text = img.exifIso.withPlaceholder()
                entries[4]!!.text = img.exifTaken.withPlaceholder()
                entries[5]!!.text = img.exifCopyright.withPlaceholder()

                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(cameraBitmap, cameraMatrix, bitmapPaint)
        canvas.drawBitmap(lensBitmap, lensMatrix, bitmapPaint)

        // The camera text starts at x 90 and is centred vertically in the 52-unit band above the
        // lens icon.
        canvas.drawText(cameraText, tdp(cameraSize + cameraPadding), centerVertical(cameraSize - lensSize), textPaint)
        // The lens text starts at 80 + 28 + 2·10 = 128, which leaves one cameraPadding after the
        // lens icon. It is centred in the lens band that begins at 52.
        canvas.drawText(lensText, tdp(cameraSize + lensSize + 2 * cameraPadding), tdp(cameraSize - lensSize) + centerVertical(lensSize), textPaint)

        entries.forEach {
            canvas.drawBitmap(it!!.bitmap, it.matrix, bitmapPaint)
            canvas.drawText(it.text, it.textX, it.textY, textPaint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        measureEntries(width)
        // Height = 80 + 6 + 3·28 = 170 units: the camera block, a gap, then three rows of two
        // entries. The width is taken from the spec size whatever its mode.
        setMeasuredDimension(width, dp(cameraSize + entryPadding + 3 * entryHeight))
    }

    private fun bmp(resId: Int) = BitmapFactory.decodeResource(context.resources, resId)

    private fun String?.withPlaceholder(placeholder: String = "-") = if (isNullOrEmpty()) placeholder else this

    private fun matrix(bitmap: Bitmap, x: Float, y: Float, size: Float) = Matrix().apply {
        // The ratio scales the bitmap so that its width becomes size; the height is scaled by the
        // same factor.
        val ratio = tdp(size) / bitmap.width

        setTranslate(tdp(x), tdp(y))
        // preScale runs before the translation, so the bitmap is first scaled at the origin and
        // then moved to (x, y).
        preScale(ratio, ratio)
    }

    private fun createEntries() {
        entries[0] = createEntry(R.drawable.exif_aperture)
        entries[1] = createEntry(R.drawable.exif_focal_length)
        entries[2] = createEntry(R.drawable.exif_shutter_speed)
        entries[3] = createEntry(R.drawable.exif_iso)
        entries[4] = createEntry(R.drawable.exif_taken)
        entries[5] = createEntry(R.drawable.exif_copyright)
    }

    // Places the entries in two columns, moving down a row after every second entry.
    private fun measureEntries(width: Int) {
        val height = tdp(entryHeight)
        val size = tdp(entrySize)
        val textPadding = tdp(entrySize + entryTextPadding)

        val columnWidth = width / 2f
        var y = tdp(cameraSize + entryPadding)
        var column = 0

        entries.forEach {
            // The same ratio is used for height, so a non-square icon keeps its aspect ratio.
            val ratio = size / it!!.bitmap.width
            // paddingY centres a wide icon vertically in its square slot; for example, a 100×60
            // bitmap at ratio 0.2 is shifted down (40·0.2)/2 = 4.
            val paddingY = (it.bitmap.width - it.bitmap.height) * ratio / 2f
            // x is already in pixels: with a width of 1000, entries in column 0 start at 0 and
            // those in column 1 at 500.
            val x = column * columnWidth

            it.textX = x + textPadding
            it.textY = centerVertical(entrySize) + y

            // setTranslate resets the matrix, so repeated measures don't pile up transforms; it
            // also replaces the matrix built in createEntry.
            it.matrix.setTranslate(x, y + paddingY)
            it.matrix.preScale(ratio, ratio)

            if (column++ == 1) {
                column = 0
                y += height
            }
        }
    }

    /**
     * Returns a baseline offset that centres the glyph box in the band. For a 20 px band with top
     * −12 and bottom 3, the result is 10 − (−4.5) = 14.5.
     */
    private fun centerVertical(height: Float) = textPaint.fontMetrics.let { tdp(height) / 2 - (it.top + it.bottom) / 2 }

    private fun createEntry(resId: Int): ExifViewEntry {
        val bitmap = bmp(resId)
        val matrix = matrix(bitmap, 0f, 0f, entrySize)

        // The text stays empty and the position stays at 0 until the signal updates the text and
        // measureEntries places the entry.
        return ExifViewEntry(bitmap, matrix, "", 0f, 0f)
    }


}
