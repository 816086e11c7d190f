package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.VideoResponse

internal object VideoDetailViewClosure1x9x2 : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse) = "${response.views} views"
}
