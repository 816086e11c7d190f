/*
 * A binder that sets a possibly null string as a TextView's text.
 */
package com.fenvoto.youpicandroid.util

import android.widget.TextView

object TextBinder : (TextView, String?) -> Unit {
  override fun invoke(view: TextView, text: String?) {
    view.text = text
  }
}
