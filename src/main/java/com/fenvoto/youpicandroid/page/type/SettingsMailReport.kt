/*
 * Reports the mailReport flag of session.me for the given session.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.Session

internal object SettingsMailReport : (Session) -> Boolean {
    override fun invoke(session: Session): Boolean = session.me.mailReport
}
