package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.model.Session

internal object SettingsSettingsViewClosure1x1x1 : (Session) -> Boolean {
    override fun invoke(session: Session): Boolean = session.me.mailNotify
}
