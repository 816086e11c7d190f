package com.fenvoto.youpicandroid.view

import java.text.SimpleDateFormat

private val videoResolutions = arrayOf(144, 240, 360, 480, 720, 1080, 2140)
private val reversedVideoResolutions = videoResolutions.reversedArray()

// Bit n of the mask marks videoResolutions[n] as available; 720 is preferred, otherwise the highest available one.
private fun getInitialSize(resolution: Int): Int? {
    if ((resolution shr videoResolutions.indexOf(720)) and 1 != 0) return 720
    reversedVideoResolutions.forEachIndexed { index, size ->
        if ((resolution shr (videoResolutions.size - 1 - index)) and 1 != 0) return size
    }
    return null
}

private val timeFormatter = SimpleDateFormat("mm:ss")
