/*
 * Gives the user's camera text, or a dash when it is null or blank.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserCameraText : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = if (user.camera.isNullOrBlank()) "-" else user.camera
}
