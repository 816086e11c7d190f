/*
 * Click listener that always runs the unlock callback first, then opens the modal dialog only when
 * an element is given.
 */
package com.fenvoto.youpicandroid.view.course

import android.view.View

class ModalLinkClick(
        private val modal: Element?,
        private val context: ChapterContext,
        private val unlock: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        unlock()
        if (modal != null) {
            modalDialog(modal, context)
        }
    }
}
