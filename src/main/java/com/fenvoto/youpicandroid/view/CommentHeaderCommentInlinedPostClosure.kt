package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.util.toast
import java.io.IOException
import okhttp3.Callback
import okhttp3.Response

// UI-thread ends of the comment post callbacks EventCommentFailureCallback (1xN) and EventCommentFailureCallback2 (2xN)
private fun failed() = toast("Could not create your comment")

class CommentHeaderCommentInlinedPostClosure1x1(private val callback: Callback, private val e: IOException) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure1x2(private val callback: Callback, private val commentId: Long?) : () -> Unit {
    override fun invoke() { if (commentId == null) failed() }
}

class CommentHeaderCommentInlinedPostClosure1x3(private val callback: Callback, private val response: Response, private val error: BackendError?) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure1x4(private val callback: Callback) : () -> Unit {
    override fun invoke() = failed()
}

typealias CommentHeaderCommentInlinedPostClosure2x1 = CommentHeaderCommentInlinedPostClosure1x1
typealias CommentHeaderCommentInlinedPostClosure2x2 = CommentHeaderCommentInlinedPostClosure1x2
typealias CommentHeaderCommentInlinedPostClosure2x3 = CommentHeaderCommentInlinedPostClosure1x3
typealias CommentHeaderCommentInlinedPostClosure2x4 = CommentHeaderCommentInlinedPostClosure1x4
