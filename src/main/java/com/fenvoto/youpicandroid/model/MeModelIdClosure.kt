package com.fenvoto.youpicandroid.model

internal object MeModelIdClosure : (Session) -> Long {
    override fun invoke(session: Session) = session.id
}
