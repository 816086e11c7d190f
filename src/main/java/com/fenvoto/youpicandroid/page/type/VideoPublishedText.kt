/*
 * Joins the published_in string, a space, the name of the category found by categoryId, a dash,
 * and timeSince of the creation time.
 */
package com.fenvoto.youpicandroid.page.type

import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.data.Categories
import com.fenvoto.youpicandroid.model.VideoResponse
import com.fenvoto.youpicandroid.util.string
import com.fenvoto.youpicandroid.util.timeSince

internal object VideoPublishedText : (VideoResponse) -> String {

    override fun invoke(response: VideoResponse)
            = string(R.string.published_in) + " " + Categories.byId(response.categoryId).name + " - " + timeSince(response.created)
}
