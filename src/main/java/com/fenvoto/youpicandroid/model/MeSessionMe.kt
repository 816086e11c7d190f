/*
 * Function object returning a session's me wherever (Session) -> Me fits.
 */
package com.fenvoto.youpicandroid.model

internal object MeSessionMe : (Session) -> Me {
    override fun invoke(session: Session) = session.me
}
