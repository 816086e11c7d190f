package com.fenvoto.youpicandroid.view.layout

val alignLeft = 0
val alignCenter = 1
private const val alignBottom = 2

val alignTop = alignLeft
val alignRight = alignBottom
