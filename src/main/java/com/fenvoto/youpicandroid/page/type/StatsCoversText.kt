/*
 * Formats the user's covers count as plain decimal text.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object StatsCoversText : (UserResponse) -> String {
    override fun invoke(me: UserResponse): String = me.count.covers.toString()
}
