package com.fenvoto.youpicandroid.model

internal object MeModelMeClosure : (Session) -> Me {
    override fun invoke(session: Session) = session.me
}
