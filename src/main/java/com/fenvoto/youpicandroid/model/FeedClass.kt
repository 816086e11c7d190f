/*
 * Enumerates the five kinds of feed item a FeedResponse can carry.
 */
package com.fenvoto.youpicandroid.model

enum class FeedClass {
    FollowerUpload, FollowerEvent, GlobalEvent, UserPromotion, GlobalPromotion
}
