/*
 * Reports a user as premium when the lowest bit of status is set.
 */
package com.fenvoto.youpicandroid.model

internal object MeModelIsPremiumClosure2 : (UserResponse) -> Boolean {
    override fun invoke(user: UserResponse) = user.status and 0x01 != 0
}
