/*
 * Adapts a Kotlin function to View.OnClickListener, passing the clicked view through.
 */
package com.fenvoto.youpicandroid.util

import android.view.View

class ClickListener(private val f: (View) -> Unit) : View.OnClickListener {
  override fun onClick(v: View) = f(v)
}
