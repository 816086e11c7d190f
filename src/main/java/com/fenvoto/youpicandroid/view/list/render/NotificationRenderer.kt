/*
 * Turns notification events into display text and provides the list renderer that builds a
 * NotificationNode for each notification id.
 */
package com.fenvoto.youpicandroid.view.list.render

import android.view.View
import com.fenvoto.youpicandroid.App
import com.fenvoto.youpicandroid.model.ElementType
import com.fenvoto.youpicandroid.model.Flow
import com.fenvoto.youpicandroid.model.NotificationResponse
import com.fenvoto.youpicandroid.model.ResourceType
import com.fenvoto.youpicandroid.model.noNotification
import com.fenvoto.youpicandroid.util.Signal
import com.fenvoto.youpicandroid.util.map
import com.fenvoto.youpicandroid.view.list.flowRenderer

/**
 * Word used for a resource type in notification text; null and any type not listed give an empty
 * string.
 */
private fun ResourceType?.getResourceName() = when (this) {
    ResourceType.Image -> "photo"
    ResourceType.Video -> "video"
    ResourceType.Skill -> "skill"
    ResourceType.Album -> "album"
    ResourceType.Blog -> "story"
    ResourceType.Post -> "post"
    else -> ""
}

/**
 * Picks the sentence by event name, and the target type fills the blank; NotificationNode passes
 * the notification's toType. Example: "Like" on an Image gives "Favorited your photo", on a Skill
 * "Endorsed your skill", and an unknown event gives "".
 */
fun NotificationResponse.getText(type: ResourceType?) = when (eventType) {
    "Like" -> if (type == ResourceType.Skill) "Endorsed your skill" else "Favorited your ${type.getResourceName()}"
    "Share" -> if (type == ResourceType.User) "Followed you" else "Repiced your ${type.getResourceName()}"
    "Comment" -> "Commented on your ${type.getResourceName()}"
    "ReplyComment" -> "Replied to your comment on this ${type.getResourceName()}"
    "Nomination" -> "Nominated your ${type.getResourceName()}"
    "Inspiration" -> "Your ${type.getResourceName()} was featured as inspiration"
    "Feedback" -> "Gave feedback on your ${type.getResourceName()}"
    "ProcessFinish" -> "Your ${type.getResourceName()} has finished processing and is now available"
    "ProcessFail" -> "There was a problem while processing your ${type.getResourceName()}. Please make sure that file is readable and the format is supported"
    "Cover" -> "Your ${type.getResourceName()} was featured as cover"
    "FollowSuggestion" -> "You have a new follower suggestion"
    else -> ""
}

/**
 * Maps each id to its cached notification, falling back to noNotification when nothing is cached,
 * so the node always receives a non-null value.
 */
fun notificationNode(flow: Flow, signal: Signal<Long>) = NotificationNode(
    signal.map { App.model.resource.notificationCache[it]?.get() ?: noNotification }
)

/**
 * Registers notificationNode as the factory for Notification elements through flowRenderer.
 */
val notificationRenderer: Map<ElementType, (Flow, Signal<Long>) -> View> = flowRenderer(
    ElementType.Notification to ::notificationNode
)
