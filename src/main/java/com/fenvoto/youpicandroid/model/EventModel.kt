/*
 * Applies user interactions (claps, shares and follows, blocks, nominations, skill endorsements
 * and image feedback) to the locally cached resources first, then sends a matching backend
 * request. Toggle actions all go through event, which runs the lambda from a per-type map with +1
 * or -1 and then POSTs or DELETEs. Claps are split: localClap applies one clap at a time to the
 * cache and returns how many counted, while commitClap later posts a count without touching the
 * cache. Cache entries are read with get() and replaced with update(); a missing entry or value
 * skips the local change. Each request is enqueued with a callback that receives the map, this
 * model, or the prior image.
 */
package com.fenvoto.youpicandroid.model

import com.fenvoto.youpicandroid.data.skillAddContext
import com.fenvoto.youpicandroid.data.skillAddCount
import com.fenvoto.youpicandroid.data.userFeedback
import okhttp3.Request
import kotlin.math.min

/**
 * Keeps no state of its own beyond the resource caches, the current-user model and the HTTP client
 * taken from model at construction.
 */
class EventModel(val model: Model) {

    val resource = model.resource
    val me = model.me
    /**
     * Builds JSON bodies and query strings, and owns the OkHttp client that every request here is
     * enqueued on.
     */
    private val client = model.client

    /**
     * Returns the model's flow for the "comment" endpoint, keyed by the resource id and the enum
     * name of its type.
     */
    fun comments(id: Long, type: ResourceType) = model.flow.forEndpoint(
        "comment",
        "id" to id,
        "type" to type.name
    )

    // Claps per resource are capped at 50; each lambda returns how many were actually added
    internal val clapMap: Map<ResourceType, (Long, Int) -> Int> = mapOf(
        ResourceType.Image to { id: Long, count: Int ->
            val clapped = resource.imageCache.get(id)?.get()?.context?.clapped ?: 0
            // Example: clapped 48 and count 5 give newClapped 50 and added 2; at 50 already, added
            // is 0 and the block below is skipped.
            val newClapped = min(50, clapped + count)
            val added = newClapped - clapped

            // If the image is not cached, clapped falls back to 0, so added equals count even
            // though the null checks then skip the update.
            if (newClapped > clapped) {
                val image = resource.imageCache.get(id)
                val oldImage = image?.get()
                if (image != null && oldImage != null) {
                    image.update(oldImage.copy(
                        context = oldImage.context.copy(clapped = newClapped),
                        count = oldImage.count.copy(favorites = oldImage.count.favorites + added)
                    ))
                }
                // Image claps also raise favoritesMade on the signed-in user's cached profile by
                // the same amount; no other type touches the user.
                val session = me.auth.currentSession
                if (session != null) {
                    val user = me.model.resource.userCache.get(session.id)
                    val oldUser = user?.get()
                    if (user != null && oldUser != null) {
                        user.update(oldUser.copy(
                            count = oldUser.count.copy(favoritesMade = oldUser.count.favoritesMade + added)
                        ))
                    }
                }
            }
            // Returned whether or not any cache entry was changed.
            added
        },
        ResourceType.Video to { id: Long, count: Int ->
            val clapped = resource.videoCache.get(id)?.get()?.clapped ?: 0
            // Same 50 cap as images; a video clap goes into likes and the clapped field on the
            // video itself.
            val newClapped = min(50, clapped + count)
            val added = newClapped - clapped

            if (newClapped > clapped) {
                val video = resource.videoCache.get(id)
                val oldVideo = video?.get()
                if (video != null && oldVideo != null) {
                    video.update(
                        oldVideo.copy(
                            clapped = newClapped,
                            likes = oldVideo.likes + added
                        )
                    )
                }
            }
            added
        },
        ResourceType.Post to { id: Long, count: Int ->
            val clapped = resource.postCache.get(id)?.get()?.clapped ?: 0
            // Posts apply the same cap and store the claps in likes and clapped.
            val newClapped = min(50, clapped + count)
            val added = newClapped - clapped

            if (newClapped > clapped) {
                val post = resource.postCache.get(id)
                val oldPost = post?.get()
                if (post != null && oldPost != null) {
                    post.update(oldPost.copy(
                        likes = oldPost.likes + added,
                        clapped = newClapped
                    ))
                }
            }
            added
        },
        ResourceType.Album to { id: Long, count: Int ->
            val clapped = resource.albumCache.get(id)?.get()?.clapped ?: 0
            // Albums follow the same pattern as posts.
            val newClapped = min(50, clapped + count)
            val added = newClapped - clapped

            if (newClapped > clapped) {
                val album = resource.albumCache.get(id)
                val oldAlbum = album?.get()
                if (album != null && oldAlbum != null) {
                    album.update(oldAlbum.copy(
                        likes = oldAlbum.likes + added,
                        clapped = newClapped
                    ))
                }
            }
            added
        },
        ResourceType.Blog to { id: Long, count: Int ->
            val clapped = resource.blogCache.get(id)?.get()?.clapped ?: 0
            // Blogs follow the same pattern as posts.
            val newClapped = min(50, clapped + count)
            val added = newClapped - clapped

            if (newClapped > clapped) {
                val blog = resource.blogCache.get(id)
                val oldBlog = blog?.get()
                if (blog != null && oldBlog != null) {
                    blog.update(oldBlog.copy(
                        likes = oldBlog.likes + added,
                        clapped = newClapped
                    ))
                }
            }
            added
        }
    )

    /**
     * Only Skill has an entry; endorsedByMe is set to the given flag and count is added to
     * endorseCount without any bound.
     */
    internal val likeMap: Map<ResourceType, (Long, Boolean, Int) -> Unit> = mapOf(
        ResourceType.Skill to { id: Long, localLike: Boolean, count: Int ->
            val skill = resource.skillCache.get(id)
            val oldSkill = skill?.get()
            if (skill != null && oldSkill != null) {
                skill.update(oldSkill.copy(
                    endorsedByMe = localLike,
                    endorseCount = oldSkill.endorseCount + count
                ))
            }
        }
    )

    /**
     * Each lambda adds count (+1 or -1 from event) to a share counter and sets the type's shared
     * flag to the new state; counts are not clamped at zero.
     */
    private val shareMap: Map<ResourceType, (Long, Boolean, Int) -> Unit> = mapOf(
        ResourceType.Image to { id: Long, localShare: Boolean, count: Int ->
            val image = resource.imageCache.get(id)
            val oldImage = image?.get()
            if (image != null && oldImage != null) {
                image.update(oldImage.copy(
                    count = oldImage.count.copy(repics = oldImage.count.repics + count),
                    context = oldImage.context.copy(repiced = localShare)
                ))
            }
            // An image share is counted as a repic, so the signed-in user's repicsMade moves by
            // the same count.
            val session = me.auth.currentSession
            if (session != null) {
                val user = me.model.resource.userCache.get(session.id)
                val oldUser = user?.get()
                if (user != null && oldUser != null) {
                    user.update(oldUser.copy(
                        count = oldUser.count.copy(repicsMade = oldUser.count.repicsMade + count)
                    ))
                }
            }
        },
        ResourceType.Video to { id: Long, localShare: Boolean, count: Int ->
            val video = resource.videoCache.get(id)
            val oldVideo = video?.get()
            if (video != null && oldVideo != null) {
                video.update(oldVideo.copy(
                    shares = oldVideo.shares + count,
                    shared = localShare
                ))
            }
        },
        ResourceType.Post to { id: Long, localShare: Boolean, count: Int ->
            val post = resource.postCache.get(id)
            val oldPost = post?.get()
            if (post != null && oldPost != null) {
                post.update(oldPost.copy(
                    shares = oldPost.shares + count,
                    shared = localShare
                ))
            }
        },
        ResourceType.Album to { id: Long, localShare: Boolean, count: Int ->
            val album = resource.albumCache.get(id)
            val oldAlbum = album?.get()
            if (album != null && oldAlbum != null) {
                album.update(oldAlbum.copy(
                    shares = oldAlbum.shares + count,
                    shared = localShare
                ))
            }
        },
        ResourceType.Blog to { id: Long, localShare: Boolean, count: Int ->
            val blog = resource.blogCache.get(id)
            val oldBlog = blog?.get()
            if (blog != null && oldBlog != null) {
                blog.update(oldBlog.copy(
                    repiced = localShare,
                    repics = oldBlog.repics + count
                ))
            }
        },
        ResourceType.User to { id: Long, localShare: Boolean, count: Int ->
            val user = resource.userCache.get(id)
            val oldUser = user?.get()
            if (user != null && oldUser != null) {
                user.update(oldUser.copy(
                    count = oldUser.count.copy(followers = oldUser.count.followers + count),
                    context = oldUser.context.copy(following = localShare)
                ))
            }
            val session = me.auth.currentSession
            if (session != null) {
                // This local shadows the me property; it is the signed-in user's own cache entry.
                val me = me.model.resource.userCache.get(session.id)
                val oldMe = me?.get()
                if (me != null && oldMe != null) {
                    me.update(oldMe.copy(
                        count = oldMe.count.copy(following = oldMe.count.following + count)
                    ))
                }
            }
        }
    )

    /**
     * Empty, so block finds no lambda in event and only the request is sent.
     */
    private val blockMap = mapOf<ResourceType, (Long, Boolean, Int) -> Unit>()

    /**
     * Only images can be nominated; the count argument is ignored.
     */
    private val nominateMap: Map<ResourceType, (Long, Boolean, Int) -> Unit> = mapOf(
        ResourceType.Image to { id: Long, localNominate: Boolean, _: Int ->
            if (me.useStar()) {
                val image = resource.imageCache.get(id)
                val oldImage = image?.get()
                if (image != null && oldImage != null) {
                    image.update(oldImage.copy(
                        context = oldImage.context.copy(nominated = localNominate)
                    ))
                }
            }
            // On un-nominating, the current user is refreshed whatever useStar returned.
            if (!localNominate) me.refresh()
        }
    )

    /**
     * Cache first, then network: set true applies +1 and sends POST, set false applies -1 and
     * sends DELETE, both carrying the target identifier as the body.
     */
    fun event(path: String, map: Map<ResourceType, (Long, Boolean, Int) -> Unit>, id: Long, type: ResourceType, set: Boolean) {
        // A type missing from map yields null here, so nothing local changes but the request still
        // goes out.
        map[type]?.invoke(id, set, if (set) 1 else -1)
        val body = client.jsonBody(
            "target" to Identifier(id = id, type = type)
        )
        // The query carries the current session id and token; both are null when no one is signed
        // in.
        client.http.newCall(
            Request.Builder()
                .url(backendUrl + "/$path${client.createQuery(
                    "context_id" to client.model.auth.currentSession?.id,
                    "session_token" to client.model.auth.currentSession?.token
                )}")
                .addHeader(versionHeader, backendVersion)
                .apply { if (set) post(body) else delete(body) }
                .build()
        ).enqueue(EventToggleCallback(client, map, type, id, set))
    }

    /**
     * Share uses shareMap, which for ResourceType.User means following.
     */
    fun share(id: Long, type: ResourceType, set: Boolean) = event("share", shareMap, id, type, set)

    fun block(id: Long, type: ResourceType, set: Boolean) = event("block", blockMap, id, type, set)

    fun nominate(id: Long, type: ResourceType, set: Boolean) = event("nominate", nominateMap, id, type, set)

    /**
     * Adds a single clap locally; 0 means the type has no clap lambda or the cap of 50 was already
     * reached.
     */
    fun localClap(id: Long, type: ResourceType): Int = clapMap[type]?.invoke(id, 1) ?: 0

    /**
     * Sends count to the like endpoint as given; the cache is not changed here, and the version
     * header uses a fixed value.
     */
    fun commitClap(id: Long, type: ResourceType, count: Int) {
        val body = client.jsonBody(
            "target" to Identifier(id = id, type = type),
            "count" to count
        )
        client.http.newCall(
            Request.Builder()
                .url(backendUrl + "/like${client.createQuery(
                    "context_id" to client.model.auth.currentSession?.id,
                    "session_token" to client.model.auth.currentSession?.token
                )}")
                .addHeader(versionHeader, "20181220")
                .post(body)
                .build()
        ).enqueue(EventClapCallback(client, this, type, id, count))
    }

    /**
     * index selects one feedback category, used both by userFeedback and as the position in
     * skillAddContext and skillAddCount.
     */
    fun addFeedback(id: Long, index: Int) {
        val image = resource.imageCache.get(id)
        if (image != null && image.get() != null) {
            // get() is read again after the null check; the non-null assertion relies on it still
            // returning a value.
            val oldImage: ImageResponse = image.get()!!
            val oldFeedback = userFeedback(oldImage, index)
            // Each category is capped at 10 per user, e.g. 9 becomes 10 with added 1, while 10
            // stays 10.
            val newFeedback = min(10, oldFeedback + 1)
            val added = newFeedback - oldFeedback
            // At the cap no cache change and no request happen.
            if (added == 0) return

            // The indexed functions return a supertype, so the results are cast back to the
            // image's own context and count types.
            val newContext = skillAddContext[index](
                oldImage.contextFeedback,
                added
            ) as ImageContextFeedback

            val newImage = oldImage.copy(
                count = skillAddCount[index](
                    oldImage.count,
                    added
                ) as ImageCount,
                contextFeedback = newContext
            )
            image.update(newImage)

            // All four category values are sent, not just the one that changed.
            val body = client.jsonBody(
                "composition" to newImage.contextFeedback.composition,
                "content" to newImage.contextFeedback.content,
                "technical" to newImage.contextFeedback.technical,
                "creativity" to newImage.contextFeedback.creativity
            )
            client.http.newCall(
                Request.Builder()
                    .url(backendUrl + "/image/$id/feedback${client.createQuery(
                        "context_id" to client.model.auth.currentSession?.id,
                        "session_token" to client.model.auth.currentSession?.token
                    )}")
                    .addHeader(versionHeader, "20181220")
                    .post(body)
                    .build()
            ).enqueue(EventFeedbackCallback(client, image, oldImage))
        }
    }

    /**
     * Applies the endorsement to the cached skill first, with +1 or -1.
     */
    fun endorse(id: Long, localLike: Boolean) {
        likeMap[ResourceType.Skill]?.invoke(id, localLike, if (localLike) 1 else -1)

        client.http.newCall(
            Request.Builder()
                .url(backendUrl + "/skill/$id/endorse${client.createQuery(
                    "context_id" to client.model.auth.currentSession?.id,
                    "session_token" to client.model.auth.currentSession?.token
                )}")
                .addHeader(versionHeader, backendVersion)
                .apply { if (localLike) post(model.client.jsonBody()) else delete() }
                .build()
        ).enqueue(EventEndorseCallback(client, this, id, localLike))
    }

    companion object
}
