/*
 * Gives the user's job text, or a dash when it is null or blank.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserJobText : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = if (user.job.isNullOrBlank()) "-" else user.job
}
