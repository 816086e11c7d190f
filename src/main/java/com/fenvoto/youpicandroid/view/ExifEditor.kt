/*
 * Builds an editable form for an image's EXIF data, with one input field per value. The public
 * exifModifier copies the image's EXIF strings into a new ExifModifier through update. exifEditor
 * then lays out a header with a large camera icon beside the camera field and a lens row, followed
 * by a grid of six icon-and-field rows built by the private exifModifier overload. Each field is
 * an editText made from one of the modifier's signals, so the caller should pass the modifier that
 * was filled from the image. Every icon is tinted and every field's text coloured with the given
 * color.
 */
package com.fenvoto.youpicandroid.view

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo.IME_ACTION_NEXT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.layoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.GridLayout

/**
 * exifExposure goes to shutterspeed and exifFocal goes to focallength, so the property names
 * differ between the two types.
 */
fun exifModifier(img: ImageResponse) = ExifModifier().apply {
    camera.update(img.exifCamera)
    lens.update(img.exifLens)
    aperture.update(img.exifAperture)
    shutterspeed.update(img.exifExposure)
    focallength.update(img.exifFocal)
    iso.update(img.exifIso)
    taken.update(img.exifTaken)
    copyright.update(img.exifCopyright)
}

/**
 * The result is vertical: the header row first, then the grid.
 */
fun exifEditor(modifier: ExifModifier, color: Int) = LinearLayout(App.context).apply {
    orientation = LinearLayout.VERTICAL

    // This header row holds the camera icon at its start and, next to it, a frame that takes the
    // rest of the width.
    LinearLayout(App.context).also { addView(it, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(8f))) }.apply {
        ImageView(App.context).apply {
            setImageResource(R.drawable.exif_camera)
        }.also { addView(it, linearLayoutParams(dp(80f), dp(80f), dp(0f), dp(0f), dp(0f), dp(0f))) }.apply {
            setColorFilter(color)
        }
        // The camera field is pinned to the top and the lens row to the bottom of the same frame,
        // so both sit within the frame's height instead of being stacked one after the other.
        FrameLayout(App.context).also { addView(it, linearLayoutParams(MATCH_PARENT, MATCH_PARENT, dp(0f), dp(0f), dp(0f), dp(0f))) }.apply {
            setPadding(dp(10f), dp(10f), 0, 0)

            editText(modifier.camera).also { addView(it, frameLayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.TOP, dp(0f), dp(0f), dp(0f), dp(0f))) }.apply {
                setTextColor(color)
                setFontSize(12f)

                setHint(R.string.camera)
                setSingleLine()
                // IME_ACTION_NEXT makes the keyboard's action key move focus onward instead of
                // closing, and every field in this form sets it.
                setImeOptions(IME_ACTION_NEXT)
            }

            LinearLayout(App.context).also { addView(it, frameLayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM, dp(0f), dp(0f), dp(0f), dp(0f))) }.apply {
                ImageView(App.context).apply {
                    setImageResource(R.drawable.exif_lens)
                }.also { addView(it, linearLayoutParams(dp(24f), dp(34f), dp(0f), dp(0f), dp(0f), dp(0f))) }.apply {
                    setColorFilter(color)
                }
                editText(modifier.lens).also { addView(it, linearLayoutParams(MATCH_PARENT, dp(34f), dp(10f), dp(0f), dp(0f), dp(0f))) }.apply {
                    setTextColor(color)
                    setFontSize(12f)

                    setHint(R.string.exif_lens)
                    setSingleLine()
                    setImeOptions(IME_ACTION_NEXT)
                }

            }
        }
    }
    GridLayout(2).also { addView(it, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(0f))) }.apply {
        v(exifModifier(R.drawable.exif_aperture, string(R.string.exif_aperture), modifier.aperture, color))
        v(exifModifier(R.drawable.exif_focal_length, string(R.string.exif_focal), modifier.focallength, color))
        v(exifModifier(R.drawable.exif_shutter_speed, string(R.string.exif_exposure), modifier.shutterspeed, color))
        v(exifModifier(R.drawable.exif_iso, "ISO", modifier.iso, color))
        v(exifModifier(R.drawable.exif_taken, string(R.string.exif_taken), modifier.taken, color))
        v(exifModifier(R.drawable.exif_copyright, "Copyright", modifier.copyright, color))
    }
}

/**
 * Builds one grid cell: a tinted icon followed by a field that fills the rest of the row. The
 * label is only a hint, so it is visible only while the field is empty.
 */
private fun exifModifier(icon: Int, label: String, signal: Signal<String>, color: Int) = LinearLayout(App.context).also {
    // The cell sets its own full-width, wrap-content params here rather than receiving them when
    // it is added.
    it.layoutParams = layoutParams(MATCH_PARENT, WRAP_CONTENT)
}.apply {
    ImageView(App.context).apply {
        setImageResource(icon)
    }.also { addView(it, linearLayoutParams(dp(22f), dp(34f), dp(0f), dp(0f), dp(0f), dp(7f))) }.apply {
        setColorFilter(color)
    }
    editText(signal).also { addView(it, linearLayoutParams(MATCH_PARENT, dp(34f), dp(8f), dp(8f), dp(0f), dp(7f))) }.apply {
        setHint(label)
        setFontSize(12f)

        setTextColor(color)
        setSingleLine()
        setImeOptions(IME_ACTION_NEXT)
    }
}
