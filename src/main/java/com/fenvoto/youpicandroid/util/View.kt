/*
 * Builders that add a child to a ViewGroup and return it, plus factories for views bound to
 * Signals. Each v overload runs init on the view before addView. The margin overloads convert dp
 * margins to pixels and use marginParams to pick params of the parent's own class. The factories
 * connect signals with subscribeWeak. spinner binds in both directions, while switch_ and
 * draweeView only follow their signal.
 */
package com.fenvoto.youpicandroid.util

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.fenvoto.youpicandroid.App

/**
 * addView's params replace any layoutParams that init set.
 */
inline fun <T : View> ViewGroup.v(view: T, params: ViewGroup.LayoutParams, init: T.() -> Unit = {}): T {
  view.init()
  addView(view, params)
  return view
}

/**
 * Margins are given in dp and converted here. A left of 8f at density 2 becomes 16px.
 */
inline fun <T : View> ViewGroup.v(
  view: T, w: Int = WRAP_CONTENT, h: Int = WRAP_CONTENT,
  left: Float = 0f, top: Float = 0f, right: Float = 0f, bottom: Float = 0f, init: T.() -> Unit = {}
): T = v(view, marginParams(w, h).apply { setMargins(dp(left), dp(top), dp(right), dp(bottom)) }, init)

inline fun <T : View> FrameLayout.v(
  view: T, w: Int, h: Int, gravity: Int,
  left: Float = 0f, top: Float = 0f, right: Float = 0f, bottom: Float = 0f, init: T.() -> Unit = {}
): T = v(view, frameLayoutParams(w, h, gravity, dp(left), dp(top), dp(right), dp(bottom)), init)

/**
 * PublishedApi lets the public inline v call this internal function. A LinearLayout or FrameLayout
 * parent gets its own params class, so the gravity and weight fields exist.
 */
@PublishedApi
internal fun ViewGroup.marginParams(w: Int, h: Int): ViewGroup.MarginLayoutParams = when (this) {
  is LinearLayout -> LinearLayout.LayoutParams(w, h)
  is FrameLayout -> FrameLayout.LayoutParams(w, h)
  else -> ViewGroup.MarginLayoutParams(w, h)
}

fun divider(color: Int = Color.LTGRAY): View = object : View(App.context) {
  // The width is the platform default for the spec. The height is 1px unless the parent forces an
  // exact height.
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
    getDefaultSize(0, widthMeasureSpec),
    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) MeasureSpec.getSize(heightMeasureSpec) else 1
  )
}.apply { setBackgroundColor(color) }

fun progress() = ProgressBar(App.context).apply { isIndeterminate = true }

fun editText(signal: Signal<String>, hint: String? = null) = EditTextField(signal).apply { this.hint = hint }

fun textView(signal: Signal<String?>) = TextView(App.context).apply { signal.subscribeWeak(this, TextBinder) }

/**
 * The two equality checks stop a loop: a signal change calls setSelection, which would fire the
 * listener, which would update the signal again.
 */
fun spinner(items: List<String>, selected: Signal<Int>) = Spinner(App.context).apply {
  adapter = ArrayAdapter(App.context, android.R.layout.simple_spinner_dropdown_item, items)
  selected.subscribeWeak(this, SpinnerSelectionBinder)
  onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      if (selected.get() != position) selected.update(position)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
  }
}

/**
 * Only signal to view. No listener writes user toggles back into checked.
 */
fun switch_(checked: Signal<Boolean>) = Switch(App.context).apply {
  checked.subscribeWeak(this) { view, value -> view.isChecked = value }
}

fun draweeView(url: Signal<String>, placeholder: Int) = SimpleDraweeView(App.context).apply {
  hierarchy.setPlaceholderImage(placeholder)
  url.subscribeWeak(this) { view, value -> view.setImageURI(value) }
}

fun viewPager(tabs: Array<PageTab>, current: Signal<Int>? = null) = Pager(current).apply {
  adapter = PageAdapter(tabs)
  // Applied only when the signal already holds a value.
  current?.get()?.let { currentItem = it }
}
