package com.fenvoto.youpicandroid.util

import android.widget.TextView

object ViewTextViewClosure3x1 : (TextView, String?) -> Unit {
  override fun invoke(view: TextView, text: String?) {
    view.text = text
  }
}
