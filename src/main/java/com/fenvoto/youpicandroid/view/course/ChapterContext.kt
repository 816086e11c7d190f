/*
 * Carries a chapter's state signals and its navigation and lock callbacks into every component
 * render.
 */
package com.fenvoto.youpicandroid.view.course

import com.fenvoto.youpicandroid.model.ChapterResponse
import com.fenvoto.youpicandroid.util.Signal

data class ChapterContext(
        val chapter: Signal<ChapterResponse>,
        val page: Signal<PageInfo>,
        val next: () -> Unit,
        val prev: () -> Unit,
        val reset: () -> Unit,
        val lock: () -> Unit,
        val unlock: (Int) -> Unit,
        val unlocked: Signal<Boolean>
)
