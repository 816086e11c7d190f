/*
 * Gives the user's site text, or a dash when it is null or blank.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserSiteText : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = if (user.site.isNullOrBlank()) "-" else user.site
}
