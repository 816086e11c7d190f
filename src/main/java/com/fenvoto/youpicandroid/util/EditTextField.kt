/*
 * An EditText kept in two-way sync with a Signal<String>: signal values are written into the field
 * and edits are pushed back into the signal. Both directions compare before writing, so a value
 * echoed back does not loop through setText and update again.
 */
package com.fenvoto.youpicandroid.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.fenvoto.youpicandroid.App

class EditTextField(signal: Signal<String>) : EditText(App.context) {
  init {
    // The weak subscription does not keep the field alive; once the view is collected, the next
    // signal value removes the subscription.
    signal.subscribeWeak(this) { view, value -> if (view.text.toString() != value) view.setText(value) }
    addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
        if (signal.get() != s.toString()) signal.update(s.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
  }
}
