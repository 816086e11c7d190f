/*
 * Formats the view count as text, so 12 gives "12 views".
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.VideoResponse

internal object VideoViewsText : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse) = "${response.views} views"
}
