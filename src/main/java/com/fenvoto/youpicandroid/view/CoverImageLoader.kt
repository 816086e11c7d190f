/*
 * Maps an image id to the model's image signal, used to chain id signals into image loads.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.util.Signal

internal object CoverImageLoader : (Long) -> Signal<ImageResponse> {
	override fun invoke(id: Long) = App.model.resource.image(id)
}
