/*
 * Shared feed sizes in density pixels, plus a helper that adds an action row to a ViewGroup. The
 * row spans the full width, has a fixed height, and its comment action opens a modal for the given
 * resource type.
 */
package com.fenvoto.youpicandroid.view

import android.graphics.Color
import android.view.ViewGroup
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.page.type.commentModal
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.dp
import com.fenvoto.youpicandroid.util.v

val headerHeight = dp(52f)

val actionsHeight = dp(44f)

internal val crownSize = dp(28f)

/**
 * A gray tint is passed to ActionButtons, and the lambda forwards its argument to commentModal
 * with the same type.
 */
fun <T : Any?> ViewGroup.feedActions(signal: Signal<T>, type: ResourceType): ActionButtons<T> =
    v(ActionButtons(signal, type, Color.rgb(120, 120, 120), { commentModal(it, type) }), ViewGroup.LayoutParams.MATCH_PARENT, actionsHeight)
