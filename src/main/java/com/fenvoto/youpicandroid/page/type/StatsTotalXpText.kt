/*
 * Formats the total xp value of Me as plain decimal text.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.Me

internal object StatsTotalXpText : (Me) -> String {
    override fun invoke(me: Me): String = me.xp.toString()
}
