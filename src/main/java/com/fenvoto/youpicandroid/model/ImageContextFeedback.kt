/*
 * Holds an image's feedback values in four criteria.
 */
package com.fenvoto.youpicandroid.model

data class ImageContextFeedback(val composition: Int, val creativity: Int, val technical: Int, val content: Int)
