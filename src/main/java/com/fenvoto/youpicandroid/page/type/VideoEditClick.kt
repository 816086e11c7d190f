/*
 * On click, passes pushPage the VideoEditorPage that withId builds for the stored id.
 */
package com.fenvoto.youpicandroid.page.type

import android.view.View

import com.fenvoto.youpicandroid.page.pushPage

class VideoEditClick(private val id: Long) : View.OnClickListener {

    override fun onClick(view: View) { pushPage(VideoEditorPage.withId(id)) }
}
