/*
 * Mutable per-entry state for ExifView: the icon, its matrix, its text and the text's origin.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Bitmap
import android.graphics.Matrix

class ExifViewEntry(val bitmap: Bitmap, val matrix: Matrix, var text: String, var textX: Float, var textY: Float)
