/*
 * Wraps the late-assigned submit function as a send action: on a false result it shows a toast,
 * then always runs the continuation.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.util.toast

class CommentSend: (String, () -> Unit) -> Unit {
    lateinit var submit: (String, (Boolean) -> Unit) -> Unit

    override fun invoke(text: String, then: () -> Unit) {
        submit(text) { result ->
            if (!result) toast("Could not create your comment")
            then()
        }
    }
}
