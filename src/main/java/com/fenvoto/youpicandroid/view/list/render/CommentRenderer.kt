/*
 * Connects comment elements to `CommentNode` for flow rendering and handles deleting a comment.
 * `commentNode` returns a builder closure that the light and dark renderers register with
 * `flowRenderer` for `ElementType.Comment`. `deleteCommentDialog`, which `CommentNode` calls from
 * its delete button, asks for confirmation before calling the model's `deleteComment` and shows
 * the result as a toast.
 */
package com.fenvoto.youpicandroid.view.list.render

import androidx.appcompat.app.AlertDialog
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.R
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.toast
import com.fenvoto.youpicandroid.view.list.flowRenderer

fun commentNode(
    targetId: Long,
    type: ResourceType?,
    light: Boolean
): (Flow, Signal<Long>) -> CommentNode {
    // The `Flow` argument is ignored, and each call builds a new node bound to the given id
    // signal.
    return { _: Flow, resource: Signal<Long> ->
        CommentNode(
            resource = resource,
            targetId = targetId,
            targetType = type,
            light = light
        )
    }
}

fun deleteCommentDialog(commentId: Long) {
    // Nothing is shown when `App.activity` is null.
    App.activity?.let { activity ->
        AlertDialog.Builder(activity)
            .setTitle(R.string.confirm_delete_comment)
            .setPositiveButton(R.string.yes) { d, _ ->
                App.model.resource.deleteComment(commentId) { s ->
                    toast(if (s) "Comment deleted" else "Failed to delete this comment")
                }
                // The dialog closes right after the delete request is made, without waiting for
                // its callback. The toast reports the outcome when the callback runs.
                d.dismiss()
            }
            .setNegativeButton(R.string.no) { d, _ -> d.dismiss() }
            .show()
    }
}


/**
 * Light variant: comment text is black on a light gray reply line.
 */
fun commentRenderer(targetId: Long, type: ResourceType?) =
    flowRenderer(
        ElementType.Comment to commentNode(
            targetId = targetId,
            type = type,
            light = true
        )
    )

/**
 * Dark variant: comment text is white on a dark gray reply line.
 */
fun darkCommentRenderer(targetId: Long, type: ResourceType?) =
    flowRenderer(
        ElementType.Comment to commentNode(
            targetId = targetId,
            type = type,
            light = false
        )
    )
