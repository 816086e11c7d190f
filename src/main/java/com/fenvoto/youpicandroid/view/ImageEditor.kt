/*
 * Builds the image edit form and seeds it from a server response. metaModifier copies an
 * ImageResponse into the signals of a new MetaModifier. imageEditor stacks the image view, a
 * divider, the information section from metaEditor and the EXIF section. metaEditor binds each
 * input to one of the modifier's signals, so edits land in the modifier rather than in the
 * response. generateTags cleans a tag list.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.ImageResponse
import com.fenvoto.youpicandroid.model.Location
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.divider
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.frameLayoutParams
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.spinner
import com.fenvoto.youpicandroid.util.switch_
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.VBox

fun metaModifier(res: ImageResponse): MetaModifier {
    val modifier = MetaModifier()
    modifier.title.update(res.title)
    modifier.description.update(res.description)
    // The category signal holds an index rather than the response's id. The spinner in metaEditor
    // is bound to this same signal and lists Categories.list names in order.
    modifier.category.update(Categories.byId(res.categoryId).index)
    modifier.nsfw.update(res.nsfw)
    modifier.location.update(res.location)
    modifier.tags.update(res.tags)
    return modifier
}

/**
 * Empty entries are dropped before every leading '#' is trimmed. So ["#cat", "", "##dog"] gives
 * ["cat", "dog"], while a lone "#" passes the filter and comes out as "".
 */
fun generateTags(tags: List<String>) = tags.filter { it.isNotEmpty() }.map { it.trimStart('#') }

fun imageEditor(image: View, modifier: MetaModifier, exifModifier: ExifModifier): VBox {
    val box = VBox(12f)
    box.v(image, MATCH_PARENT, dp(140f))
    box.v(divider(Color.LTGRAY), MATCH_PARENT, dp(1f))
    val side = LinearLayout(App.context)
    side.orientation = LinearLayout.VERTICAL
    box.addView(side, MATCH_PARENT, WRAP_CONTENT)
    // The horizontal padding applies only to this form column, so the image preview and the top
    // divider above it keep the full width.
    side.setPadding(dp(16f), 0, dp(16f), 0)
    val infoHeader = TextView(App.context)
    infoHeader.setText(R.string.edit_information)
    side.addView(infoHeader, linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT, dp(0f), dp(8f), dp(0f), dp(0f)))
    infoHeader.setFontSize(22f)
    infoHeader.setTextColor(Color.BLACK)
    side.v(metaEditor(modifier), MATCH_PARENT, WRAP_CONTENT)
    side.v(divider(Color.LTGRAY), MATCH_PARENT, dp(1f), 0f, 0f, 12f, 12f)
    val exifHeader = TextView(App.context)
    exifHeader.setText(R.string.edit_exif)
    side.addView(exifHeader, linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(8f)))
    exifHeader.setFontSize(22f)
    exifHeader.setTextColor(Color.BLACK)
    side.v(exifEditor(exifModifier, Color.DKGRAY), MATCH_PARENT, WRAP_CONTENT)

    return box
}

private fun metaEditor(modifier: MetaModifier): LinearLayout {
    val side = LinearLayout(App.context)
    side.orientation = LinearLayout.VERTICAL
    val title = editText(modifier.title)
    side.addView(title, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(12f)))
    title.setFontSize(14f)
    title.setSingleLine()
    // With a single line plus IME_ACTION_NEXT, the keyboard's action key moves focus to the next
    // field instead of inserting a newline.
    title.imeOptions = EditorInfo.IME_ACTION_NEXT
    title.setHint(R.string.title)
    val description = editText(modifier.description)
    side.addView(description, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(12f)))
    description.setFontSize(14f)
    // Unlike the title, the description is not forced to a single line.
    description.imeOptions = EditorInfo.IME_ACTION_NEXT
    description.setHint(R.string.description)
    side.v(TagCell(modifier.tags), MATCH_PARENT, WRAP_CONTENT, 0f, 0f, 0f, 12f)
    // The label and the switch share one FrameLayout, so the label sits at the left edge and the
    // switch at the right, both centred vertically.
    val nudeRow = FrameLayout(App.context)
    side.addView(nudeRow, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(12f)))
    val label = TextView(App.context)
    label.text = "Contains nudity"
    nudeRow.addView(label, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.LEFT or Gravity.CENTER_VERTICAL,
        dp(0f), dp(0f), dp(0f), dp(0f)))
    label.setFontSize(14f)
    label.setTextColor(Color.DKGRAY)
    label.gravity = Gravity.CENTER_VERTICAL
    val nsfwSwitch = switch_(modifier.nsfw)
    nudeRow.addView(nsfwSwitch, frameLayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.RIGHT or Gravity.CENTER_VERTICAL,
        dp(0f), dp(0f), dp(0f), dp(0f)))
    // Writes each toggle back into the nsfw signal, which metaModifier seeded from the response.
    nsfwSwitch.setOnCheckedChangeListener { _, state -> modifier.nsfw.update(state) }

    val categoryLabel = TextView(App.context)
    categoryLabel.setText(R.string.category)
    side.v(categoryLabel)
    // Spinner entries follow Categories.list order, so a selection is stored as a position in that
    // list.
    side.v(spinner(Categories.list.map { it.name }, modifier.category), MATCH_PARENT, dp(32f), 0f, 0f, 0f, 8f)
    side.v(locationEditor(modifier.location))
    return side
}

fun locationEditor(signal: Signal<Location?>): View {
    return View(App.context)
}
