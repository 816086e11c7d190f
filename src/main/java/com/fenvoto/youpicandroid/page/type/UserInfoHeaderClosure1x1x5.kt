package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserInfoHeaderClosure1x1x5 : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = user.count.views.toString()
}
