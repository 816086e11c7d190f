/*
 * Each class is a no-argument function object carrying the outcome of one comment post. Invoking
 * it shows the shared failure toast, except that CommentPostResult stays silent when it holds a
 * comment id. The "2" aliases name the very same classes, so both callback families behave
 * identically.
 */
package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.util.toast
import java.io.IOException
import okhttp3.Callback
import okhttp3.Response

// UI-thread ends of the comment post callbacks EventCommentFailureCallback and EventCommentFailureCallback2 (the aliases ending in 2)
private fun failed() = toast("Could not create your comment")

class CommentPostFailure(private val callback: Callback, private val e: IOException) : () -> Unit {
    override fun invoke() = failed()
}

class CommentPostResult(private val callback: Callback, private val commentId: Long?) : () -> Unit {
    /**
     * A null id counts as a failed post.
     */
    override fun invoke() { if (commentId == null) failed() }
}

class CommentPostError(private val callback: Callback, private val response: Response, private val error: BackendError?) : () -> Unit {
    override fun invoke() = failed()
}

class CommentPostParseError(private val callback: Callback) : () -> Unit {
    override fun invoke() = failed()
}

typealias CommentPostFailure2 = CommentPostFailure
typealias CommentPostResult2 = CommentPostResult
typealias CommentPostError2 = CommentPostError
typealias CommentPostParseError2 = CommentPostParseError
