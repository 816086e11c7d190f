/*
 * Returns the video's description, or the no_description string resource when the description is
 * null, empty or only whitespace.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.util.string

internal object VideoDescriptionText : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse) = if (response.description.isNullOrBlank()) string(R.string.no_description) else response.description
}
