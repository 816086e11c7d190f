/*
 * Setter function that writes a string into a TextField's text.
 */
package com.fenvoto.youpicandroid.view

object TextFieldTextBinder : (TextField, String) -> Unit {
  override fun invoke(view: TextField, value: String) {
    view.text = value
  }
}
