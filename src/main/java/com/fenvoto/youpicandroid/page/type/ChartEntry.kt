package com.fenvoto.youpicandroid.page.type

// One bar of a BarGraph: its label and value
data class ChartEntry(val name: String?, val value: Int)
