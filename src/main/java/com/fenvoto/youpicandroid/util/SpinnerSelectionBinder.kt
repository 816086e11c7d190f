/*
 * A binder that moves a Spinner to a position only when it differs from the current selection.
 */
package com.fenvoto.youpicandroid.util

import android.widget.Spinner

object SpinnerSelectionBinder : (Spinner, Int) -> Unit {
  override fun invoke(view: Spinner, position: Int) {
    if (view.selectedItemPosition != position) view.setSelection(position)
  }
}
