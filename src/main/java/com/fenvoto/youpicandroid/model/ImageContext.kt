/*
 * Holds the repiced and nominated flags and the clapped count for one image.
 */
package com.fenvoto.youpicandroid.model

data class ImageContext(val repiced: Boolean, val nominated: Boolean, val clapped: Int)
