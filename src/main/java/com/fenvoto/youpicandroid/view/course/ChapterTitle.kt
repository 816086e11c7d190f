/*
 * Maps a chapter to its name, using an empty string when the name is null.
 */
package com.fenvoto.youpicandroid.view.course

import com.fenvoto.youpicandroid.model.ChapterResponse

internal object ChapterTitle : (ChapterResponse) -> String {
	override fun invoke(r: ChapterResponse) = r.name.orEmpty()
}
