package com.fenvoto.youpicandroid.util

import android.widget.ImageView

object ViewDrawableViewClosure2x1 : (ImageView, Int) -> Unit {
  override fun invoke(view: ImageView, id: Int) {
    view.setImageResource(id)
  }
}
