/*
 * Returns the video's name, or the untitled_placeholder string when the name is empty or only
 * whitespace.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.util.string

internal object VideoTitleText : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse) = if (response.name.isBlank()) string(R.string.untitled_placeholder) else response.name
}
