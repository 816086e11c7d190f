/*
 * A binder function that shows a drawable resource id in an ImageView.
 */
package com.fenvoto.youpicandroid.util

import android.widget.ImageView

object ImageResourceBinder : (ImageView, Int) -> Unit {
  override fun invoke(view: ImageView, id: Int) {
    view.setImageResource(id)
  }
}
