/*
 * Supplies shared placeholder notification, user and image values, and maps a resource kind to an
 * element kind. It also tests a location for emptiness and builds image paths from a base and a
 * file name.
 */
package com.fenvoto.youpicandroid.model

import java.util.Date

/**
 * Placeholders use zero ids, empty strings and a Date taken once, when these top-level values are
 * initialized.
 */
val noNotification = NotificationResponse(0, Date(), true, "", 0, ResourceType.Image, null)
val noUser = UserResponse(0, null, "", null, null, Date(), 0, "", null, "", "", "", "", "", "", "", "", "", 0, 0, 0, 1, 0, 0, UserCount(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), UserContext(false))
val noImage = ImageResponse(0, Date(), 0, "", "", listOf(), ImageUrl("", ""), 0, 0, null, 1, 1, false, false, false, 0, "", "", "", "", "", "", "", "", ImageCount(0, 0, 0, 0, 0, 0, 0, 0), ImageContext(false, false, 0), ImageContextFeedback(0, 0, 0, 0))

/**
 * The when has no else branch, so any new ResourceType entry needs a branch here or compilation
 * fails.
 */
fun getElementType(type: ResourceType): ElementType {
    return when (type) {
        ResourceType.User -> ElementType.User
        ResourceType.Image -> ElementType.Image
        ResourceType.Blog -> ElementType.Blog
        ResourceType.Video -> ElementType.Video
        ResourceType.Album -> ElementType.Album
        ResourceType.Comment -> ElementType.Comment
        ResourceType.Message -> ElementType.Message
        ResourceType.Skill -> ElementType.Skill
        ResourceType.Course -> ElementType.Course
        ResourceType.Chapter -> ElementType.Chapter
        ResourceType.Post -> ElementType.Post
        ResourceType.Workshop -> ElementType.Workshop
        ResourceType.Review -> ElementType.Review
        ResourceType.Product -> ElementType.Product
    }
}

/**
 * Returns true only when all six parts are null; an empty string still counts as set.
 */
fun Location.isEmpty():Boolean{
    return this.countryCode == null && this.country== null && this.region == null&&this.city == null && this.street == null && this.place == null
}
/**
 * Joins base, size name and file with slashes. For example, url "a", file "b.jpg" and the default
 * size give "a/medium/b.jpg".
 */
fun ImageUrl.formatUrl(size: ImageSize = ImageSize.medium): String {
    return "${this.url}/${size.name}/${this.file}"
}

/**
 * Same join with a numeric size, so 320 gives "a/320/b.jpg".
 */
fun ImageUrl.formatUrl(size: Int): String {
    return "${this.url}/$size/${this.file}"
}
