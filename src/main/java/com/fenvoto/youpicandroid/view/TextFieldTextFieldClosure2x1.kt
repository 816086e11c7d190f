package com.fenvoto.youpicandroid.view

object TextFieldTextFieldClosure2x1 : (TextField, String) -> Unit {
  override fun invoke(view: TextField, value: String) {
    view.text = value
  }
}
