package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object UserInfoHeaderClosure1x2x4x1 : (UserResponse) -> String {
    override fun invoke(user: UserResponse) = if (user.site.isNullOrBlank()) "-" else user.site
}
