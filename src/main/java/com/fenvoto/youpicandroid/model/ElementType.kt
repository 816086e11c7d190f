/*
 * Seventeen element kinds; their declaration order fixes each constant's ordinal.
 */
package com.fenvoto.youpicandroid.model

enum class ElementType {
    User,
    Image,
    Blog,
    Video,
    Album,
    Comment,
    Message,
    Skill,
    Course,
    Chapter,
    Notification,
    Feed,
    Award,
    Post,
    Workshop,
    Review,
    Product
}
