/*
 * Rebinds the header's click each time the user signal emits. A nonzero id opens that user's page,
 * and id 0 clears the listener so a click opens nothing.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.UserResponse
import com.fenvoto.youpicandroid.page.pushPage
import com.fenvoto.youpicandroid.page.type.UserPage
import com.fenvoto.youpicandroid.view.layout.HBox

internal object MiniHeaderClickBinder : (HBox, UserResponse) -> Unit {
	override fun invoke(layout: HBox, user: UserResponse) {
		if (user.id != 0L) layout.setOnClickListener { pushPage(UserPage.withId(user.id)) }
		else layout.setOnClickListener(null)
	}
}
