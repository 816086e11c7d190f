package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.Me

internal object StatsStatsHeaderClosure1x2x1x2 : (Me) -> String {
    override fun invoke(me: Me): String = me.xp.toString()
}
