package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserInfoHeaderClosure1x1x3 : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = user.count.followers.toString()
}
