/*
 * Builds an album editor page: a white vertical wrapper shows a spinner until the album resource
 * has a value, then swaps it for a dialog bar, a name field and two tabbed masonry lists for
 * picking images to add and to remove. A name signal and two id sets are captured by the save
 * callback, which sends them in one edit call. The page saves only the album id, and build reads
 * it back through forAlbum, so loading starts over.
 */
package com.fenvoto.youpicandroid.page.type

import android.graphics.Color
import android.os.Parcel
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.page.Page
import com.fenvoto.youpicandroid.page.popPage
import com.fenvoto.youpicandroid.style.baseBackground
import com.fenvoto.youpicandroid.util.PageTab
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.editText
import com.fenvoto.youpicandroid.util.linearLayoutParams
import com.fenvoto.youpicandroid.util.progress
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.subscribeWeak
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.util.v
import com.fenvoto.youpicandroid.util.viewPager
import com.fenvoto.youpicandroid.view.dialogBar
import com.fenvoto.youpicandroid.view.layout.VBox
import com.fenvoto.youpicandroid.view.layout.alignLeft
import com.fenvoto.youpicandroid.view.list.flowView
import com.fenvoto.youpicandroid.view.list.layout.MasonryLayout

object AlbumEditorPage : Page.Type() {

    fun forAlbum(id: Long): Page {
        // A value of -1 means there is no subscription to cancel; the callback captures this
        // variable so it can unsubscribe itself.
        var subscription = -1

        val info = App.model.resource.album(id)

        val wrapper: LinearLayout = LinearLayout(App.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }

        // Spinner while the album is not loaded yet
        if (!info.has()) {
            val frame = FrameLayout(App.context)
            wrapper.addView(frame, linearLayoutParams(MATCH_PARENT, MATCH_PARENT, dp(0f), dp(0f), dp(0f), dp(0f)))
            frame.v(progress(), dp(48f), dp(48f), Gravity.CENTER)
        }

        // The editor is built once, from the first album value
        subscription = info.subscribeWeak(wrapper) { it, response ->
            if (subscription >= 0) {
                info.unsubscribe(subscription)
                subscription = -1
            }

            // Clears the spinner frame, or any content from an earlier callback, before the editor
            // is built.
            it.removeAllViews()

            val addRequest = App.model.album.addable(id)
            val removeRequest = App.model.album.images(id)

            val name = Signal<String>(response.name)

            // The add set goes to the first tab's renderer and the remove set to the second, and
            // the save callback reads both; each build starts them empty.
            val add = HashSet<Long>()
            val remove = HashSet<Long>()

            it.v(dialogBar(
                string(R.string.album_editor),
                string(R.string.cancel),
                string(R.string.save),

                {
                    popPage()
                },

                {
                    // The page closes before the edit is sent, so the result reaches the user only
                    // as a toast.
                    popPage()

                    App.model.album.edit(id, name.value, add, remove) {
                        if (it) toast("Changes saved")
                        else toast("Could not save changes")
                    }
                }
            ))

            val box = VBox(2f, 16f, alignLeft)
            it.addView(box)

            val label = TextView(App.context)
            label.setText(R.string.album_name)
            box.v(label)

            // The field is bound to the name signal, whose value is sent on save.
            val nameField = editText(name)
            box.addView(nameField, MATCH_PARENT, WRAP_CONTENT)
            nameField.setSingleLine()

            val tabs = TabLayout(App.context)
            it.addView(tabs, linearLayoutParams(MATCH_PARENT, WRAP_CONTENT, dp(0f), dp(0f), dp(0f), dp(0f)))
            tabs.apply {
                tabGravity = TabLayout.GRAVITY_CENTER
                tabMode = TabLayout.MODE_FIXED
                setSelectedTabIndicatorColor(Color.BLACK)
                setTabTextColors(Color.DKGRAY, Color.BLACK)
            }

            val pager = viewPager(
                arrayOf(
                    PageTab(R.string.album_add) {
                        flowView(addRequest, selectorRenderer(add, true), MasonryLayout())
                    },

                    PageTab(R.string.album_remove) {
                        flowView(removeRequest, selectorRenderer(remove, false), MasonryLayout())
                    }
                ),
                Signal(0)
            )
            it.addView(pager, linearLayoutParams(MATCH_PARENT, MATCH_PARENT, dp(0f), dp(0f), dp(0f), dp(0f)))

            // Runs after the pager exists, since the tabs are built from the pager's pages.
            tabs.setupWithViewPager(pager)
            pager.setBackgroundColor(baseBackground)
        }

        return object : Page(AlbumEditorPage, wrapper) {
            override fun store(parcel: Parcel) {
                // Only the id is written, one long, which build reads back in the same order.
                parcel.writeLong(id)
            }
        }
    }

    override fun build(parcel: Parcel): Page {
        // Makes a new page and subscription, so the album loads again and earlier selections are
        // not kept.
        return forAlbum(parcel.readLong())
    }
}
