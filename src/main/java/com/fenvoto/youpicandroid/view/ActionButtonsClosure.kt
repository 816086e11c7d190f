package com.fenvoto.youpicandroid.view

private object ActionButtonsClosure: (Long) -> Unit {
	override fun invoke(p1: Long) {}
}
