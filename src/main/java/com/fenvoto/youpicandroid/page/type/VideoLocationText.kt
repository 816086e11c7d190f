/*
 * Turns a video response into display text by passing its location to formatLocation.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.data.formatLocation
import com.fenvoto.youpicandroid.model.VideoResponse

internal object VideoLocationText : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse) = formatLocation(response.location)
}
