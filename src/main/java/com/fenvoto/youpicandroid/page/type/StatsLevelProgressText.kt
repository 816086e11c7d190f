/*
 * Renders xp progress against the requirement, e.g. 40 and 100 give "40 / 100".
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.Me

internal object StatsLevelProgressText : (Me) -> String {
    override fun invoke(me: Me): String = "${me.xpProgress} / ${me.xpRequired}"
}
