package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.data.formatLocation
import com.fenvoto.youpicandroid.model.UserResponse

internal object UserInfoHeaderClosure1x2x2x1 : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = formatLocation(user.location)
}
