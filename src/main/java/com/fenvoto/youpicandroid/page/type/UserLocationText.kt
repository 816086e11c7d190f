/*
 * Produces the user's location text by handing the location field entirely to formatLocation.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.data.formatLocation
import com.fenvoto.youpicandroid.model.UserResponse

internal object UserLocationText : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = formatLocation(user.location)
}
