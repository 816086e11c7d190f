/*
 * Maps a video to the signal that App.model.resource.user returns for the video's user field.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.util.Signal

internal object VideoUserSignal : (VideoResponse) -> Signal<UserResponse> {

    override fun invoke(response: VideoResponse) = App.model.resource.user(response.user)
}
