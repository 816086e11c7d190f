/*
 * Small Android helpers: density-based dp conversion, MeasureSpec and LayoutParams builders, a
 * font size in dp for TextView, theme and system resource lookups, a shared interpolator, and a
 * click-listener shortcut.
 */
package com.fenvoto.youpicandroid.util

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.facebook.common.util.UriUtil
import com.fenvoto.youpicandroid.App
import kotlin.math.roundToInt

/**
 * Rounds to whole pixels. At density 2, dp(1.3f) is 2.6, which rounds to 3.
 */
fun dp(v: Float): Int = (v * App.context.resources.displayMetrics.density).roundToInt()

/**
 * Same scaling as dp but without rounding, for values that stay fractional.
 */
fun tdp(v: Float): Float = v * App.context.resources.displayMetrics.density

val Int.dp: Int get() = dp(toFloat())

val Float.dp: Int get() = dp(this)

fun exactMeasure(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

fun atMostMeasure(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST)

fun unspecifiedMeasure() = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

fun layoutParams(w: Int, h: Int) = ViewGroup.LayoutParams(w, h)

fun linearLayoutParams(w: Int, h: Int, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
  LinearLayout.LayoutParams(w, h).apply { setMargins(left, top, right, bottom) }

/**
 * The default gravity of -1 is FrameLayout's unspecified-gravity value.
 */
fun frameLayoutParams(w: Int, h: Int, gravity: Int = -1, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) =
  FrameLayout.LayoutParams(w, h, gravity).apply { setMargins(left, top, right, bottom) }

fun TextView.setFontSize(size: Float) = setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)

var TextView.fontSize: Float
  get() = textSize / tdp(1f)
  /**
   * The setter's default JVM name would match the setFontSize extension's signature, so it is
   * renamed to avoid the clash.
   */
  @JvmName("fontSize") set(value) = setFontSize(value)

// The icon font asset (glyphs U+F000-U+F048, see Icons) is missing: a blank placeholder until it is added
val iconFont: Typeface = Typeface.DEFAULT

val selectableItemBackground: Drawable?
  get() = App.context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground)).run {
    // The typed array is recycled right after the drawable is read.
    getDrawable(0).also { recycle() }
  }

val topInset: Int
  get() = App.context.resources.run {
    // getIdentifier returns 0 when the system has no such dimension, and the inset is then 0.
    getIdentifier("status_bar_height", "dimen", "android").let { if (it > 0) getDimensionPixelSize(it) else 0 }
  }

/**
 * A cubic Bezier with control points (0.4, 0) and (0.2, 1): a quick start that eases into the end.
 */
val fastOutSlowInInterpolator: Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

fun View.onClick(f: (View) -> Unit) = setOnClickListener(ClickListener(f))

fun drawable(@DrawableRes id: Int): Uri = UriUtil.getUriForResourceId(id)
