/*
 * Sets a cover view's image from an image response, and clears it when the id is 0.
 */
package com.fenvoto.youpicandroid.view

import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.Session
import com.fenvoto.youpicandroid.model.formatUrl
import com.fenvoto.youpicandroid.util.subscribeWeak

internal object UserCoverBinder : (SimpleDraweeView, ImageResponse) -> Unit {
	override fun invoke(v: SimpleDraweeView, i: ImageResponse) {
		if (i.id != 0L) {
			val uri = i.url?.formatUrl()
			// Images in the nude category follow the session instead: the url shows only while the
			// signed-in user's showNude is set, and it updates when the session changes.
			if (i.categoryId == Categories.nudeId)
				App.model.auth.session.subscribeWeak(v) { view: SimpleDraweeView, session: Session ->
					view.setImageURI(if (session.me.showNude) uri else null)
				}
			else
				v.setImageURI(uri)
		} else v.setImageURI(null as String?)
	}
}
