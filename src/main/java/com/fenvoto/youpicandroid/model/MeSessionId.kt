/*
 * Function object returning a session's id wherever (Session) -> Long fits.
 */
package com.fenvoto.youpicandroid.model

internal object MeSessionId : (Session) -> Long {
    override fun invoke(session: Session) = session.id
}
