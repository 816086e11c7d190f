/*
 * Maps a video response to an Int by passing its location to countryFlag.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.data.countryFlag
import com.fenvoto.youpicandroid.model.VideoResponse

internal object VideoCountryFlag : (VideoResponse) -> Int {

    override fun invoke(response: VideoResponse) = countryFlag(response.location)
}
