/*
 * Builds a page that edits one video's metadata. A spinner shows while the video signal is empty.
 * When the callback runs, it drops its subscription if the id is already stored, then replaces the
 * layout with a cancel/save bar and a scrolling editor seeded from that video. Saving copies the
 * video with the editor's values and sends it, then closes the page. A toast reports the outcome
 * when the save callback answers.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams.MATCH_PARENT
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.progress
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.view.VideoPreview
import com.fenvoto.youpicandroid.view.dialogBar
import com.fenvoto.youpicandroid.view.generateTags
import com.fenvoto.youpicandroid.view.list.ScrollView
import com.fenvoto.youpicandroid.view.videoEditor
import com.fenvoto.youpicandroid.view.videoModifier

object VideoEditorPage : Page.Type() {
    fun withId(id: Long): Page {
        // -1 means no stored subscription; the callback checks this before unsubscribing.
        var subscription = -1
        val signal = App.model.resource.video(id)
        val layout = LinearLayout(App.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setBackgroundColor(Color.WHITE)

        // Show progress until the video is loaded, then the editor
        if (!signal.has()) layout.v(FrameLayout(App.context), MATCH_PARENT, MATCH_PARENT).v(progress(), dp(48f), dp(48f), Gravity.CENTER)

        subscription = signal.subscribeWeak(layout) { layout, video ->
            if (subscription >= 0) {
                signal.unsubscribe(subscription)
                subscription = -1
            }
            layout.removeAllViews()
            val modifier = videoModifier(video)
            layout.v(dialogBar("Edit video", string(R.string.cancel), string(R.string.save), { popPage() }) {
                // The editor holds the category as a list position, which byIndex maps back to an
                // id and which throws if out of range. Tags are rebuilt through generateTags from
                // the editor's tag value.
                App.model.resource.editVideo(id, video.copy(
                        name = modifier.name.value,
                        description = modifier.description.value,
                        tags = generateTags(modifier.tags.value).toMutableList(),
                        categoryId = Categories.byIndex(modifier.category.value).id,
                        location = modifier.location.get())) { toast(if (it) "Changes saved" else "Could not save changes") }
                // Pops right away without waiting for the save result; the toast reports it later.
                popPage()
            })
            val preview = VideoPreview(ImageSize.medium)
            preview.update(video)
            layout.v(ScrollView(), MATCH_PARENT, MATCH_PARENT).v(videoEditor(preview, modifier))
        }
        return object : Page(this@VideoEditorPage, layout) {
            override fun store(parcel: Parcel) = parcel.writeLong(id)
        }
    }

    override fun build(parcel: Parcel): Page = withId(parcel.readLong())
}
