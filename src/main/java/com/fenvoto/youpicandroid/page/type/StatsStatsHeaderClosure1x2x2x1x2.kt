package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.UserResponse

internal object StatsStatsHeaderClosure1x2x2x1x2 : (UserResponse) -> String {
    override fun invoke(me: UserResponse): String = me.count.inspirations.toString()
}
