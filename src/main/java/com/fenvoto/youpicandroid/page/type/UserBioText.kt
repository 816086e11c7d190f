/*
 * Builds a user's biography text. A null or blank description becomes a sentence naming the user
 * by display name, or by name if that is null.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserBioText : (UserResponse) -> String {
    override fun invoke(user: UserResponse) =
            if (!user.description.isNullOrBlank()) user.description
            else "${user.displayName ?: user.name} has not provided a biography."
}
