package com.fenvoto.youpicandroid.view

import com.fenvoto.youpicandroid.model.BackendError
import com.fenvoto.youpicandroid.model.EventModelClosure
import com.fenvoto.youpicandroid.model.EventModelClosure2
import com.fenvoto.youpicandroid.util.toast
import java.io.IOException
import okhttp3.Response

// UI-thread ends of the comment post callbacks EventModelClosure/EventModelClosure2
private fun failed() = toast("Could not create your comment")

class CommentHeaderCommentInlinedPostClosure1x1(private val callback: EventModelClosure, private val e: IOException) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure1x2(private val callback: EventModelClosure, private val commentId: Long?) : () -> Unit {
    override fun invoke() { if (commentId == null) failed() }
}

class CommentHeaderCommentInlinedPostClosure1x3(private val callback: EventModelClosure, private val response: Response, private val error: BackendError?) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure1x4(private val callback: EventModelClosure) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure2x1(private val callback: EventModelClosure2, private val e: IOException) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure2x2(private val callback: EventModelClosure2, private val commentId: Long?) : () -> Unit {
    override fun invoke() { if (commentId == null) failed() }
}

class CommentHeaderCommentInlinedPostClosure2x3(private val callback: EventModelClosure2, private val response: Response, private val error: BackendError?) : () -> Unit {
    override fun invoke() = failed()
}

class CommentHeaderCommentInlinedPostClosure2x4(private val callback: EventModelClosure2) : () -> Unit {
    override fun invoke() = failed()
}
