/*
 * Keeps one Signal per id for each resource kind, so every caller asking for the same id shares
 * one signal and only the first lookup sends a request. byId stores the empty signal before it
 * sends "<path>/<id>" and hands the answer to ResourceByIdCallback with this model. onReceive
 * merges a bulk Response into the caches and updates existing signals in place, so current
 * subscribers see the new values. Chapter and comment edits change cached values directly,
 * alongside their requests. reset empties the fourteen per-id caches.
 */
package com.fenvoto.youpicandroid.model

import androidx.collection.LongSparseArray
import com.fenvoto.youpicandroid.util.Signal
import okhttp3.Callback
import okhttp3.Request

// A cache of resource signals by id; `cache[id] = signal` stores one.
class ResourceCache<T : Any> : LongSparseArray<Signal<T>>() {
    /**
     * LongSparseArray's Java get already works with index syntax. This adds the matching index
     * assignment by mapping it to put, which replaces any signal already stored at that id.
     */
    operator fun set(id: Long, signal: Signal<T>) = put(id, signal)
}

class ResourceModel(val model: Model) {

    val userCache = ResourceCache<UserResponse>()
    val imageCache = ResourceCache<ImageResponse>()
    val videoCache = ResourceCache<VideoResponse>()
    val blogCache = ResourceCache<BlogResponse>()
    val albumCache = ResourceCache<AlbumResponse>()
    val postCache = ResourceCache<PostResponse>()
    val skillCache = ResourceCache<SkillResponse>()
    val commentCache = ResourceCache<CommentResponse>()
    val messageCache = ResourceCache<MessageResponse>()
    val courseCache = ResourceCache<CourseResponse>()
    val chapterCache = ResourceCache<ChapterResponse>()
    val feedCache = ResourceCache<FeedResponse>()
    val awardCache = ResourceCache<AwardResponse>()
    val notificationCache = ResourceCache<NotificationResponse>()
    /**
     * A single signal, not keyed by id. coverImage tests it with has() to decide whether to
     * request.
     */
    val coverCache = Signal<Long>()

    /**
     * The URL always uses private auth. The method lambda customizes the builder, so when it is
     * left out the request keeps OkHttp's default GET.
     */
    private fun request(path: String, callback: Callback, method: Request.Builder.() -> Unit = {}) =
            model.client.enqueue(Request.Builder().url(model.client.url(path, AuthType.`private`)).apply(method), callback)

    /**
     * The signal is stored before the request goes out, so a second call for the same id before
     * the answer returns that same empty signal. For example, user(5) called twice sends one
     * "user/5" request.
     */
    private fun <T : Any> byId(cache: ResourceCache<T>, path: String, id: Long): Signal<T> =
            cache[id] ?: Signal<T>().also {
                cache[id] = it
                request("$path/$id", ResourceByIdCallback(model.client, this))
            }

    /**
     * Within this class, the message, skill and notification caches have no fetch function and
     * fill only through onReceive.
     */
    fun user(id: Long) = byId(userCache, "user", id)
    fun image(id: Long) = byId(imageCache, "image", id)
    fun video(id: Long) = byId(videoCache, "video", id)
    fun blog(id: Long) = byId(blogCache, "blog", id)
    fun album(id: Long) = byId(albumCache, "album", id)
    fun post(id: Long) = byId(postCache, "post", id)
    fun award(id: Long) = byId(awardCache, "award", id)
    fun comment(id: Long) = byId(commentCache, "comment", id)
    fun course(id: Long) = byId(courseCache, "course", id)
    fun chapter(id: Long) = byId(chapterCache, "chapter", id)
    fun feed(id: Long) = byId(feedCache, "feed", id)

    /**
     * Content signals are not cached, so each call makes a fresh signal and a fresh request.
     */
    private fun content(path: String) = Signal<String>().also {
        request(path, ResourceContentCallback(model.client, it))
    }

    fun blogContent(id: Long) = content("blog/$id/content")
    fun chapterContent(id: Long) = content("chapter/$id/content")

    fun coverImage(): Signal<Long> {
        // A request is sent only while the signal holds no value. Once it has one, the same signal
        // comes back with no network use.
        if (!coverCache.has()) request("cover", ResourceCoverImageCallback(model.client, this))
        return coverCache
    }

    /**
     * Only looks the id up and never fetches. The result is null for an id not yet seen or for an
     * ElementType not listed here.
     */
    fun cached(id: Long, type: ElementType): Signal<*>? = when (type) {
        ElementType.User -> userCache[id]
        ElementType.Image -> imageCache[id]
        ElementType.Blog -> blogCache[id]
        ElementType.Video -> videoCache[id]
        ElementType.Album -> albumCache[id]
        ElementType.Comment -> commentCache[id]
        ElementType.Message -> messageCache[id]
        ElementType.Skill -> skillCache[id]
        ElementType.Course -> courseCache[id]
        ElementType.Chapter -> chapterCache[id]
        ElementType.Notification -> notificationCache[id]
        ElementType.Feed -> feedCache[id]
        ElementType.Award -> awardCache[id]
        ElementType.Post -> postCache[id]
        else -> null
    }

    /**
     * A null list does nothing. A known id keeps its signal and gets update(), so subscribers stay
     * attached. A new id gets a signal that already holds the value.
     */
    private fun <T : Any> receive(cache: ResourceCache<T>, list: List<T>?, id: (T) -> Long) = list?.forEach {
        val signal = cache[id(it)]
        if (signal == null) cache[id(it)] = Signal(it) else signal.update(it)
    }

    fun onReceive(response: Response?) {
        if (response == null) return
        receive(userCache, response.User) { it.id }
        receive(imageCache, response.Image) { it.id }
        receive(blogCache, response.Blog) { it.id }
        receive(videoCache, response.Video) { it.id }
        receive(commentCache, response.Comment) { it.id }
        receive(notificationCache, response.Notification) { it.id }
        receive(messageCache, response.Message) { it.id }
        receive(chapterCache, response.Chapter) { it.id }
        receive(courseCache, response.Course) { it.id }
        receive(feedCache, response.Feed) { it.id }
        receive(skillCache, response.Skill) { it.id }
        receive(albumCache, response.Album) { it.id }
        receive(awardCache, response.Award) { it.id }
        receive(postCache, response.Post) { it.id }
    }

    /**
     * The path is the lowercased type name plus the id, so ResourceType.Comment with id 7 sends
     * DELETE "comment/7". On success the element is removed from the flow through
     * ElementType.valueOf(type.name), which throws unless ElementType has a constant with the same
     * name.
     */
    fun delete(id: Long, type: ResourceType, f: (Boolean) -> Unit) =
            request("${type.name.lowercase()}/$id", ResourceDeleteCallback(model.client) { r, _ ->
                if (r != null) model.flow.delete(ElementType.valueOf(type.name), id)
                // f gets true exactly when the callback delivered a non-null result.
                f(r != null)
            }) { delete() }

    /**
     * After a successful delete, the id is removed from the parent's replies, but only when both
     * the comment and its parent hold cached values. For example, comment 9 replying to 4, with
     * replies [8, 9] on 4, leaves [8].
     */
    fun deleteComment(id: Long, f: (Boolean) -> Unit) = delete(id, ResourceType.Comment) { ok ->
        if (ok) commentCache[id]?.get()?.replyTo?.let { commentCache[it] }?.let { p -> p.get()?.let { p.update(it.copy(replies = it.replies?.minus(id))) } }
        f(ok)
    }

    /**
     * The edited fields are posted as the JSON "info" member.
     */
    fun editVideo(id: Long, data: VideoResponse, f: (Boolean) -> Unit) =
            request("video/$id/edit", ResourceEditVideoCallback(data, f, id, this, model.client)) { post(model.client.jsonBody("info" to data)) }

    /**
     * Leaves an empty or missing signal alone; nothing is fetched.
     */
    private fun updateChapter(id: Long, change: (ChapterResponse) -> ChapterResponse) {
        chapterCache[id]?.let { signal -> signal.get()?.let { signal.update(change(it)) } }
    }

    /**
     * The cache changes before the request is sent, so subscribers see the new page at once.
     */
    fun setChapterProgress(id: Long, page: Int) {
        updateChapter(id) { it.copy(lastPage = page) }
        request("chapter/$id/progress", ResourceChapterUpdateCallback(model.client)) { post(model.client.jsonBody("page" to page)) }
    }

    fun setChapterLock(id: Long, page: Int) {
        updateChapter(id) { it.copy(unlockedPage = page) }
        request("chapter/$id/unlock", ResourceChapterUpdateCallback(model.client)) { post(model.client.jsonBody("page" to page)) }
    }

    /**
     * The xp signal is updated with whatever value the finish callback passes on.
     */
    fun finishChapter(id: Long, xp: Signal<Int>) =
            request("chapter/$id/finish", ResourceFinishChapterCallback(id, { xp.update(it) }, this, model.client)) { post(model.client.jsonBody()) }

    fun reset() {
        listOf(userCache, imageCache, videoCache, blogCache, albumCache, postCache, skillCache, commentCache, messageCache,
                courseCache, chapterCache, feedCache, awardCache, notificationCache).forEach { it.clear() }
    }
}
