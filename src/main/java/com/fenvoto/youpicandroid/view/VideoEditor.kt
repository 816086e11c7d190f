/*
 * Builds the video edit form. videoModifier copies a VideoResponse's editable fields into a new
 * VideoModifier. The public videoEditor stacks the given view, a divider, a heading and the input
 * widgets in a VBox. Each input widget is handed one of the modifier's Signals, so the form works
 * on the modifier and not on the response.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.divider
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.setFontSize
import com.fenvoto.youpicandroid.util.spinner
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.layout.VBox

fun videoModifier(video: VideoResponse): VideoModifier = VideoModifier().apply {
    name.update(video.name)
    description.update(video.description)
    // The Signal holds a position in Categories.list, not the category id; byId finds the entry,
    // and its index matches the position the spinner at the bottom shows.
    category.update(Categories.byId(video.categoryId).index)
    location.update(video.location)
    tags.update(video.tags)
}

fun videoEditor(view: View, modifier: VideoModifier): VBox = VBox(12f).apply {
    // The caller's view gets the full width and a fixed height of 140dp, above the divider.
    v(view, MATCH_PARENT, dp(140f))
    v(divider(Color.LTGRAY), MATCH_PARENT, dp(1f))
    addView(LinearLayout(App.context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(16f), 0, dp(16f), 0)
        v(TextView(App.context).apply { setText(R.string.edit_information) },
                linearLayoutParams(WRAP_CONTENT, WRAP_CONTENT, dp(0f), dp(8f), dp(0f), dp(0f))).apply {
            setFontSize(22f)
            setTextColor(Color.BLACK)
        }
        // This call goes to the private overload below, which takes only a VideoModifier.
        v(videoEditor(modifier), MATCH_PARENT, WRAP_CONTENT, 0f, 0f, 0f, 0f)
    }, MATCH_PARENT, WRAP_CONTENT)
}

/**
 * Stacks the input widgets top to bottom: title, description, tags, category spinner, location.
 * Each one is bound to the matching Signal of modifier.
 */
private fun videoEditor(modifier: VideoModifier): LinearLayout = LinearLayout(App.context).apply {
    orientation = LinearLayout.VERTICAL
    v(editText(modifier.name),
            linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(12f))).apply {
        setFontSize(14f)
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_NEXT
        setHint(R.string.title)
    }
    v(editText(modifier.description),
            linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(12f))).apply {
        setFontSize(14f)
        imeOptions = EditorInfo.IME_ACTION_NEXT
        setHint(R.string.description)
    }
    v(TagCell(modifier.tags), MATCH_PARENT, WRAP_CONTENT, 0f, 0f, 0f, 12f)
    v(TextView(App.context).apply { setText(R.string.category) })
    // Spinner positions follow the order of Categories.list, which matches the index stored in
    // modifier.category.
    v(spinner(Categories.list.map { it.name }, modifier.category), MATCH_PARENT, dp(32f), 0f, 0f, 0f, 8f)
    v(locationEditor(modifier.location))
}
