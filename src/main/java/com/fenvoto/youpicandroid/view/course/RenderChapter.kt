/*
 * Builds a paging Chapter view from a chapter element, starting at the saved last page. The page
 * position lives in a PageInfo signal. A lock counter and an unlocked signal decide whether
 * forward moves are allowed. Components call lock, then call unlock with a page index to record it
 * and allow moving on. Page changes are saved through the app model, at once on reset and after a
 * delay otherwise.
 */
package com.fenvoto.youpicandroid.view.course

import android.os.Handler
import android.view.ViewGroup

import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.v
import kotlin.math.max
import kotlin.math.min

fun ViewGroup.renderChapter(element: Element, context: ChapterContext) {
    val chapter = context.chapter.get()
    val lastPage = chapter?.lastPage ?: 0
    val unlockedPage = chapter?.unlockedPage ?: 0
    // For example, a lastPage of 7 with 5 children gives 5, one past the last child.
    val index = min(lastPage, element.children.size)
    var lockCount = 0
    val unlocked = Signal(unlockedPage >= index)
    val segmentIndex = Signal(PageInfo(index, element.children.size, unlockedPage))
    val setPage : (Int, Boolean) -> Unit = {it, force ->
        if(unlocked.value || it < segmentIndex.value.index) {
            lockCount = 0
            // The index is clamped to the range 0 to count-1, so calling next on page 4 of 5 stays
            // on 4.
            segmentIndex.update(segmentIndex.value.copy(
                index = max(0, min(it, segmentIndex.value.count - 1))
            ))
            if(force)
                App.model.resource.setChapterProgress(context.chapter.value.id, it)
            else {
                // The progress is saved only if the page is unchanged after 3000 ms, so quick page
                // flips don't store pages in between.
                Handler().postDelayed({
                    if(segmentIndex.value.index == it)
                        App.model.resource.setChapterProgress(context.chapter.value.id, it)
                }, 3000)
            }
            // lockCount was zeroed above, so it is nonzero here only if lock was called in the
            // meantime, such as by components rendered for the new page.
            unlocked.update(lockCount == 0 || 
                    segmentIndex.value.unlockedIndex > segmentIndex.value.index)
        }
    }
    v(Chapter(segmentIndex, element, context.copy(
            page = segmentIndex,
            next = { setPage(segmentIndex.value.index + 1, false) },
            prev = { setPage(segmentIndex.value.index - 1, false) },
            reset = { setPage(0, true) },
            lock = {
                lockCount++
            },
            unlock = {
                lockCount--
                if(lockCount <= 0) {
                    // Once every lock is released, the unlocked index is saved and forward
                    // navigation opens.
                    App.model.resource.setChapterLock(context.chapter.value.id, it)
                    segmentIndex.update(segmentIndex.value.copy(
                        unlockedIndex = it
                    ))
                    unlocked.update(true)
                }
            },
            unlocked = unlocked
    )
    ))
}
