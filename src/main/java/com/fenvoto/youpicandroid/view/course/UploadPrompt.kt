/*
 * Adds a bordered button labelled with the element's content, or "Upload a photo" when that is
 * blank, which opens the upload page when tapped.
 */
package com.fenvoto.youpicandroid.view.course

import android.view.ViewGroup
import com.fenvoto.youpicandroid.page.type.openUpload
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.view.borderButton

// "uploader": a prompt to upload a photo
object UploadPrompt: ((ViewGroup, Element, ChapterContext) -> Unit) {
    override fun invoke(view: ViewGroup, element: Element, context: ChapterContext) {
        view.addView(borderButton(Signal(element.content.ifBlank { "Upload a photo" })).apply {
            setOnClickListener { openUpload() }
        })
    }
}
