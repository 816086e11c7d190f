package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.data.countryFlag
import com.fenvoto.youpicandroid.model.VideoResponse

internal object VideoDetailViewClosure1x8x1 : (VideoResponse) -> Int {

    override fun invoke(response: VideoResponse) = countryFlag(response.location)
}
