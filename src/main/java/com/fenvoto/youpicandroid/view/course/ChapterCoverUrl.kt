/*
 * Maps a chapter to its large cover image URL, or to an empty string when the cover is null.
 */
package com.fenvoto.youpicandroid.view.course

import com.fenvoto.youpicandroid.model.ChapterResponse
import com.fenvoto.youpicandroid.model.ImageSize
import com.fenvoto.youpicandroid.model.formatUrl

internal object ChapterCoverUrl : (ChapterResponse) -> String {
	override fun invoke(r: ChapterResponse) = r.cover?.formatUrl(ImageSize.large) ?: ""
}
