/*
 * Header label: the display name, else the account name, else null.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.UserResponse

internal object MiniHeaderName : (UserResponse) -> String? {
	override fun invoke(u: UserResponse) = u.displayName ?: u.name
}
