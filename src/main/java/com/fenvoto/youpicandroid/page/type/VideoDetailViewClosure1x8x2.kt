package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.data.formatLocation
import com.fenvoto.youpicandroid.model.VideoResponse

internal object VideoDetailViewClosure1x8x2 : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse) = formatLocation(response.location)
}
