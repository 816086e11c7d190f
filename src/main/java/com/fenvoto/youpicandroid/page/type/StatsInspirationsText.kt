/*
 * Formats the user's inspirations count as plain decimal text.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object StatsInspirationsText : (UserResponse) -> String {
    override fun invoke(me: UserResponse): String = me.count.inspirations.toString()
}
