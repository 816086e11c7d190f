/*
 * Gathers one optional list per resource kind, seventeen in all, into one result object with
 * value-based equality, hashing and text form. Every setter is private and no member assigns a
 * list, so each list stays null unless set through reflection. Callers can only read the lists and
 * must handle null for any kind that was not filled. equals and hashCode use the same seventeen
 * lists in the same order, so equal objects always get equal hashes.
 */
package com.fenvoto.youpicandroid.model

class Response {
    var User: List<UserResponse>? = null
        private set
    var Image: List<ImageResponse>? = null
        private set
    var Blog: List<BlogResponse>? = null
        private set
    var Video: List<VideoResponse>? = null
        private set
    var Comment: List<CommentResponse>? = null
        private set
    var Notification: List<NotificationResponse>? = null
        private set
    var Message: List<MessageResponse>? = null
        private set
    var Course: List<CourseResponse>? = null
        private set
    var Chapter: List<ChapterResponse>? = null
        private set
    var Feed: List<FeedResponse>? = null
        private set
    var Skill: List<SkillResponse>? = null
        private set
    var Album: List<AlbumResponse>? = null
        private set
    var Award: List<AwardResponse>? = null
        private set
    var Post: List<PostResponse>? = null
        private set
    var Workshop: List<WorkshopResponse>? = null
        private set
    var Review: List<ReviewResponse>? = null
        private set
    var Product: List<ProductResponse>? = null
        private set
    /**
     * Two responses are equal only when all seventeen lists match pairwise. Lists compare element
     * by element, and a null list equals only another null list.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Response) return false
        if (User != other.User) return false
        if (Image != other.Image) return false
        if (Blog != other.Blog) return false
        if (Video != other.Video) return false
        if (Comment != other.Comment) return false
        if (Notification != other.Notification) return false
        if (Message != other.Message) return false
        if (Course != other.Course) return false
        if (Chapter != other.Chapter) return false
        if (Feed != other.Feed) return false
        if (Skill != other.Skill) return false
        if (Album != other.Album) return false
        if (Award != other.Award) return false
        if (Post != other.Post) return false
        if (Workshop != other.Workshop) return false
        if (Review != other.Review) return false
        if (Product != other.Product) return false

        return true
    }

    /**
     * Folds each list's hash into the running total with the factor 31, counting a null list as 0.
     * For example, an object with every list null hashes to 0. One with only User set, to a list
     * hashing to 5, gives 5 times 31 to the sixteenth power, wrapped to Int.
     */
    override fun hashCode(): Int {
        var result = User?.hashCode() ?: 0
        result = 31 * result + (Image?.hashCode() ?: 0)
        result = 31 * result + (Blog?.hashCode() ?: 0)
        result = 31 * result + (Video?.hashCode() ?: 0)
        result = 31 * result + (Comment?.hashCode() ?: 0)
        result = 31 * result + (Notification?.hashCode() ?: 0)
        result = 31 * result + (Message?.hashCode() ?: 0)
        result = 31 * result + (Course?.hashCode() ?: 0)
        result = 31 * result + (Chapter?.hashCode() ?: 0)
        result = 31 * result + (Feed?.hashCode() ?: 0)
        result = 31 * result + (Skill?.hashCode() ?: 0)
        result = 31 * result + (Album?.hashCode() ?: 0)
        result = 31 * result + (Award?.hashCode() ?: 0)
        result = 31 * result + (Post?.hashCode() ?: 0)
        result = 31 * result + (Workshop?.hashCode() ?: 0)
        result = 31 * result + (Review?.hashCode() ?: 0)
        result = 31 * result + (Product?.hashCode() ?: 0)
        return result
    }

    /**
     * Each list is printed by its own toString, so unset lists show as null.
     */
    override fun toString(): String {
        return "Response(User=$User, Image=$Image, Blog=$Blog, Video=$Video, Comment=$Comment, Notification=$Notification, Message=$Message, Course=$Course, Chapter=$Chapter, Feed=$Feed, Skill=$Skill, Album=$Album, Award=$Award, Post=$Post, Workshop=$Workshop, Review=$Review, Product=$Product)"
    }

}
