package com.fenvoto.youpicandroid.view.course

internal object HeaderRenderFinishedCoverClosure2x3x1x2 : (String) -> String {
	override fun invoke(s: String) = "You have finished the course $s"
}
