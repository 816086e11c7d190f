/*
 * Formats the user's view count as a string for display.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserViewsCount : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = user.count.views.toString()
}
