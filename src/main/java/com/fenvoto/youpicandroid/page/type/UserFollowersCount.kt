/*
 * Formats the user's follower count as a string for display.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserFollowersCount : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = user.count.followers.toString()
}
