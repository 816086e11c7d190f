package com.fenvoto.youpicandroid.page

import com.fenvoto.youpicandroid.App

fun pushPage(page: Page) = App.activity?.controller?.pushView(page)

fun popPage() = App.activity?.controller?.popView()

fun popLayer() = App.activity?.controller?.popLayer()
