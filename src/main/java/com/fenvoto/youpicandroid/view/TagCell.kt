/*
 * Edits a list of tags held in a signal. Each tag shows as a tappable chip that removes it, and a
 * text field plus a plus button append a new tag. Every value the signal delivers rebuilds all the
 * chip views. onMeasure and onLayout run the same left-to-right flow with wrapping, placing the
 * editor and button after the last chip, or on a new line when they don't fit.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.style.blueColor
import com.fenvoto.youpicandroid.util.BorderBackground
import com.fenvoto.youpicandroid.util.Icons
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.exactMeasure
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.unspecifiedMeasure

class TagCell(
  val set: Signal<List<String>>
) : ViewGroup(App.context), TextView.OnEditorActionListener {

  private val currentTag = Signal("")

  private val editor = editText(currentTag).apply {
    addView(this)
    hint = "Add a tag"
    setFontSize(14f)
    setBackgroundDrawable(BorderBackground(baseBackground, 0f, 13f))
    setHintTextColor(Color.GRAY)
    setTextColor(Color.DKGRAY)
    setPadding(dp(13f), 0, dp(13f), 0)
    setSingleLine()
    imeOptions = EditorInfo.IME_ACTION_GO
    setOnEditorActionListener(this@TagCell)
  }

  private val addButton = iconButton(Icons.plus, Color.LTGRAY, 16f).apply {
    addView(this)
    setOnClickListener { addTag() }
  }

  private val tagViews = ArrayList<View>()

  init {
    set.subscribe { createTags(it) }
  }

  private fun createTags(set: List<String>) {
    tagViews.forEach { removeView(it) }
    tagViews.clear()
    set.forEach { tag ->
      TextField().apply {
        text = tag
        addView(this)
        color = Color.WHITE
        gravity = Gravity.CENTER
        fontSize = 14f
        setBackgroundDrawable(BorderBackground(blueColor, 0f, 13f))
        // The lambda captures the list passed to createTags, so a tap removes the first matching
        // entry from that list.
        setOnClickListener { this@TagCell.set.update(set - tag) }
        tagViews += this
      }
    }
  }

  private fun addTag() {
    // Empty input is ignored; duplicates are appended as they are, and a null signal value counts
    // as an empty list.
    if (editor.length() > 0) {
      set.update((set.get() ?: emptyList()) + editor.text.toString())
      editor.setText("")
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val tagMargin = dp(4f)
    val textMargin = dp(24f)
    editor.measure(unspecifiedMeasure(), exactMeasure(dp(26f)))
    addButton.measure(unspecifiedMeasure(), unspecifiedMeasure())
    // Each row is the editor's fixed 26dp height plus tagMargin, and a chip wider than what
    // remains on a row starts a new row. E.g. width 300 with margins 4 and 24: chips with text
    // widths 100 and 120 take 128 and 148, which fit in one row at 276, so any editor leaves too
    // little room and the height becomes two rows.
    val lineHeight = editor.measuredHeight + tagMargin
    var left = 0
    var height = 0
    tagViews.forEach { v ->
      with(v) {
        measure(unspecifiedMeasure(), unspecifiedMeasure())
        val w = measuredWidth + tagMargin + textMargin
        if (left + w > width) {
          height += lineHeight
          left = 0
        }
        left += w
      }
    }
    val wrap = left + editor.measuredWidth + addButton.measuredWidth > width
    setMeasuredDimension(width, height + lineHeight + if (wrap) lineHeight else 0)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    val width = (right - left)
    val textMargin = dp(24f)
    val tagMargin = dp(4f)
    val height = editor.measuredHeight
    var usedWidth = 0
    var usedHeight = 0
    tagViews.forEach { v ->
      with(v) {
        val w = measuredWidth + textMargin + tagMargin
        if (usedWidth + w > width) {
          usedHeight += height + tagMargin
          usedWidth = 0
        }
        // Chips get the row height and their text width plus textMargin, which leaves room around
        // the centered text.
        layout(usedWidth, usedHeight, measuredWidth + usedWidth + textMargin, usedHeight + height)
        usedWidth += w
      }
    }
    val wrap = (usedWidth + editor.measuredWidth + addButton.measuredWidth) > width
    usedWidth = usedWidth.takeUnless { wrap } ?: 0
    if (wrap) usedHeight += tagMargin + height
    editor.layout(usedWidth, usedHeight, usedWidth + editor.measuredWidth, usedHeight + height)
    usedWidth += editor.measuredWidth
    addButton.layout(usedWidth, usedHeight, usedWidth + addButton.measuredWidth, usedHeight + height)
  }

  override fun onEditorAction(editText: TextView, actionId: Int, event: KeyEvent?): Boolean {
    // IME_NULL is what an Enter key press reports; returning true for either action consumes it.
    return (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_NULL).also {
      if (it) addTag()
    }
  }
}
