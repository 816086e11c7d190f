/*
 * The kinds of resource an id can name. CommentsPage saves them by name, so renaming a constant
 * breaks restoring saved pages.
 */
package com.fenvoto.youpicandroid.model

enum class ResourceType { User, Image, Blog, Video, Album, Comment, Message, Skill, Course, Chapter, Post, Workshop, Review, Product }
