/*
 * Builds a TextField weakly subscribed to a signal, passing null text on as an empty string.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.subscribeWeak

fun textField(text: Signal<String?>) = TextField().apply {
    text.subscribeWeak(this) { field, value -> TextFieldTextBinder(field, value ?: "") }
}
