// The stub backend's endpoints: wire views of the state (Response bundles, flows) and the routes that work on it.
package stub.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.min

/** A flow entry (type, id) ordered by t; with cls set it goes out as a Feed item of that FeedClass. */
data class Ref(val type: String, val id: Long, val t: Long, val cls: String? = null, val source: Long = 0)

private const val DAY = 86_400_000L
private val ok = mapOf<String, Any>()

/** A Response bundle: each entity once under its type, plus the entities it references. */
class Bundle(val c: Call, private val preview: Int? = null) {
    private val st = c.st
    private val v = c.viewer
    val m = LinkedHashMap<String, LinkedHashMap<Long, Any>>()

    fun has(type: String, id: Long) = m[type]?.containsKey(id) == true
    fun out(): Map<String, List<Any>> = m.filterValues { it.isNotEmpty() }.mapValues { it.value.values.toList() }

    fun add(type: String, id: Long?): Bundle {
        if (id == null || has(type, id)) return this
        val (json, refs) = view(type, id) ?: return this
        m.getOrPut(type) { LinkedHashMap() }[id] = json
        refs.forEach { (t, i) -> add(t, i) }
        return this
    }

    fun feed(r: Ref): Bundle {
        m.getOrPut("Feed") { LinkedHashMap() }[r.id] = mapOf("itemClass" to r.cls, "itemType" to r.type, "id" to r.id, "source" to r.source)
        return add(r.type, r.id)
    }

    private fun url(file: String?) = file?.let { mapOf("url" to "${StubBackend.base}/img", "file" to it) }

    fun userJson(u: User) = mapOf("id" to u.id, "cover" to u.cover, "name" to u.name, "displayName" to u.displayName?.ifBlank { null },
        "avatar" to url(u.avatar), "created" to u.created, "status" to u.status, "description" to u.description, "location" to u.location,
        "job" to u.job, "camera" to u.camera, "site" to u.site, "facebook" to u.facebook, "twitter" to u.twitter, "google" to u.google,
        "tumblr" to u.tumblr, "flickr" to u.flickr, "blog" to u.blog, "categoryId" to u.categoryId, "reputation" to u.reputation + st.userScore(u),
        "score" to st.userScore(u), "level" to st.level(u), "facebookId" to u.facebookId, "twitterId" to u.twitterId,
        "count" to st.userCount(u), "context" to mapOf("following" to (v != null && st.follows(v.id, u.id))))

    private fun view(type: String, id: Long): Pair<Map<String, Any?>, List<Pair<String, Long?>>>? = when (type) {
        "User" -> st.user(id)?.let { u -> userJson(u) to listOf("Image" to u.cover) }
        "Image" -> st.images.find { it.id == id }?.let { i ->
            val fb = st.feedback.find { it.user == v?.id && it.image == id }?.values ?: listOf(0, 0, 0, 0)
            mapOf("id" to id, "created" to i.created, "user" to i.user, "title" to i.title, "description" to i.description, "tags" to i.tags,
                "url" to url(i.file), "previewColor" to i.previewColor, "categoryId" to i.categoryId, "location" to i.location,
                "width" to i.width, "height" to i.height, "nsfw" to i.nsfw, "isCover" to i.isCover, "isInspiration" to i.isInspiration,
                "critiqueMode" to i.critiqueMode, "exifCamera" to i.exifCamera, "exifLens" to i.exifLens, "exifCopyright" to i.exifCopyright,
                "exifTaken" to i.exifTaken, "exifExposure" to i.exifExposure, "exifFocal" to i.exifFocal, "exifAperture" to i.exifAperture,
                "exifIso" to i.exifIso,
                "count" to mapOf("favorites" to st.clapsOn(type, id), "repics" to st.sharesOn(type, id), "comments" to st.commentsOn(type, id),
                    "views" to i.views, "composition" to st.feedbackSum(id, 0), "creativity" to st.feedbackSum(id, 1),
                    "technical" to st.feedbackSum(id, 2), "content" to st.feedbackSum(id, 3)),
                "context" to mapOf("repiced" to st.sharedBy(v, type, id), "nominated" to st.nominated(v, type, id), "clapped" to st.clapsBy(v, type, id)),
                "contextFeedback" to mapOf("composition" to fb[0], "creativity" to fb[1], "technical" to fb[2], "content" to fb[3])) to listOf("User" to i.user)
        }
        "Video" -> st.videos.find { it.id == id }?.let { x ->
            mapOf("id" to id, "name" to x.name, "user" to x.user, "created" to x.created, "views" to x.views, "description" to x.description,
                "url" to url(x.file), "cover" to url(x.coverFile), "width" to x.width, "height" to x.height, "duration" to x.duration,
                "tags" to x.tags, "categoryId" to x.categoryId, "location" to x.location, "isInspiration" to x.isInspiration,
                "likes" to st.clapsOn(type, id), "shares" to st.sharesOn(type, id), "comments" to st.commentsOn(type, id),
                "clapped" to st.clapsBy(v, type, id), "shared" to st.sharedBy(v, type, id), "nominated" to st.nominated(v, type, id),
                "resolutions" to x.resolutions) to listOf("User" to x.user)
        }
        "Blog" -> st.blogs.find { it.id == id }?.let { b ->
            mapOf("id" to id, "created" to b.created, "title" to b.title, "summary" to b.summary, "description" to b.description,
                "user" to b.user, "image" to b.image, "isInspiration" to b.isInspiration, "repiced" to st.sharedBy(v, type, id),
                "repics" to st.sharesOn(type, id), "views" to b.views, "clapped" to st.clapsBy(v, type, id), "likes" to st.clapsOn(type, id)) to
                    listOf("User" to b.user, "Image" to b.image)
        }
        "Album" -> st.albums.find { it.id == id }?.let { a ->
            val images = a.images.take(preview ?: a.images.size)
            mapOf("id" to id, "user" to a.user, "name" to a.name, "created" to a.created, "images" to images,
                "clapped" to st.clapsBy(v, type, id), "shared" to st.sharedBy(v, type, id), "likes" to st.clapsOn(type, id),
                "shares" to st.sharesOn(type, id)) to listOf("User" to a.user) + images.map { "Image" to it }
        }
        "Post" -> st.posts.find { it.id == id }?.let { p ->
            mapOf("id" to id, "user" to p.user, "likes" to st.clapsOn(type, id),
                "clapped" to st.clapsBy(v, type, id), "shares" to st.sharesOn(type, id), "shared" to st.sharedBy(v, type, id)) to listOf("User" to p.user)
        }
        "Comment" -> st.comments.find { it.id == id }?.let { x ->
            val replies = st.comments.filter { it.replyTo == id }.sortedByDescending { it.created }.map { it.id }
            mapOf("id" to id, "replyTo" to x.replyTo, "replyRoot" to x.replyRoot, "replies" to replies, "user" to x.user,
                "text" to x.text, "created" to x.created) to listOf("User" to x.user) + replies.map { "Comment" to it }
        }
        "Skill" -> st.skills.find { it.id == id }?.let { s ->
            mapOf("id" to id, "categoryId" to s.categoryId, "user" to s.user, "endorseCount" to s.endorsers.size,
                "endorsedByMe" to (v?.id in s.endorsers), "endorsers" to s.endorsers) to listOf("User" to s.user)
        }
        "Award" -> st.awards.find { it.id == id }?.let { a ->
            mapOf("id" to id, "user" to a.user, "name" to a.name, "type" to a.type, "premium" to a.premium, "created" to a.created,
                "progress" to a.progress, "progressMax" to a.progressMax) to listOf("User" to a.user)
        }
        "Message" -> st.messages.find { it.id == id }?.let { x ->
            mapOf("id" to id, "text" to x.text, "created" to x.created, "fromUser" to x.fromUser, "toUser" to x.toUser,
                "hide" to (v?.id in x.hiddenFor)) to listOf("User" to x.fromUser, "User" to x.toUser)
        }
        "Notification" -> st.notifications.find { it.id == id }?.let { n ->
            mapOf("id" to id, "created" to n.created, "checked" to n.checked, "eventType" to n.eventType, "toId" to n.toId,
                "toType" to n.toType, "user" to n.actor) to listOf("User" to n.actor, n.toType to n.toId)
        }
        "Course" -> st.courses.find { it.id == id }?.let { x ->
            mapOf("id" to id, "author" to x.author, "name" to x.name, "description" to x.description, "cover" to url(x.cover),
                "category" to x.category, "price" to x.price, "created" to x.created, "modules" to x.modules,
                "modulesCompleted" to x.modules.filter { ch -> st.progress.any { it.user == v?.id && it.chapter == ch && it.finished != null } }) to
                    listOf("User" to x.author) + x.modules.map { "Chapter" to it }
        }
        "Chapter" -> st.chapters.find { it.id == id }?.let { x ->
            val p = st.progress.find { it.user == v?.id && it.chapter == id }
            mapOf("id" to id, "course" to x.course, "name" to x.name, "description" to x.description, "cover" to url(x.cover),
                "language" to x.language, "pageCount" to x.pageCount, "lastPage" to (p?.lastPage ?: 0),
                "unlockedPage" to (p?.unlockedPage ?: 0), "finished" to p?.finished, "created" to x.created) to listOf()
        }
        else -> null
    }
}

private fun JsonObject.s(vararg keys: String): String? = keys.firstNotNullOfOrNull { k ->
    get(k)?.takeIf { it.isJsonPrimitive }?.asString
}

private fun JsonObject.has(vararg keys: String) = keys.any { has(it) }

private fun tags(e: JsonElement?): MutableList<String>? = when {
    e == null || e.isJsonNull -> null
    e.isJsonArray -> e.asJsonArray.map { it.asString }
    else -> e.asString.split(Regex("[\\s,]+"))
}?.map { it.trim().removePrefix("#") }?.filter { it.isNotEmpty() }?.toMutableList()

private fun loc(e: JsonElement?): Loc? = e?.takeIf { it.isJsonObject }?.let { StubBackend.gson.fromJson(it, Loc::class.java) }
    ?.takeIf { it != Loc() }

private fun fileOf(e: JsonElement?): String? = e?.takeIf { !it.isJsonNull }?.let {
    if (it.isJsonObject) it.asJsonObject.s("file") else it.asString.substringAfterLast('/')
}

// Fields of an image or video "info" object, under their wire names or the editor's names.
private fun applyImage(i: Image, o: JsonObject) {
    o.s("title")?.let { i.title = it }
    o.s("description")?.let { i.description = it }
    tags(o["tags"])?.let { i.tags = it }
    o.s("nsfw")?.let { i.nsfw = it.toBoolean() }
    o.s("categoryId", "category_id")?.let { i.categoryId = it.toDouble().toInt() }
    if (o.has("location", "id")) i.location = loc(o["location"])
    o.s("exifCamera", "camera")?.let { i.exifCamera = it }
    o.s("exifLens", "lens")?.let { i.exifLens = it }
    o.s("exifCopyright", "copyright")?.let { i.exifCopyright = it }
    o.s("exifTaken", "taken")?.let { i.exifTaken = it }
    o.s("exifExposure", "shutterspeed")?.let { i.exifExposure = it }
    o.s("exifFocal", "focallength")?.let { i.exifFocal = it }
    o.s("exifAperture", "aperture")?.let { i.exifAperture = it }
    o.s("exifIso", "iso")?.let { i.exifIso = it }
}

private fun Call.info() = el("info")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
private fun Call.target(): Pair<String, Long> {
    val t = el("target")?.takeIf { it.isJsonObject }?.asJsonObject ?: throw Err(400, "bad_request")
    val type = t.s("type") ?: throw Err(400, "bad_request")
    val id = t.s("id")?.toDoubleOrNull()?.toLong() ?: throw Err(400, "bad_request")
    if (st.owner(type, id) == null) throw Err(404, "not_found")
    return type to id
}
private fun Call.mine(type: String, id: Long): Content {
    val x = st.content(type, id) ?: throw Err(404, "not_found")
    if (x.user != me().id) throw Err(403, "not_owner")
    return x
}
private fun Call.user() = st.user(id())?.takeIf { !it.deleted } ?: throw Err(404, "not_found")
private fun Call.visible(owner: Long) = !st.blocked(viewer, owner) && st.user(owner)?.let { !it.banned && !it.deleted } == true
private fun Call.page(refs: List<Ref>, b: Bundle = Bundle(this)): Map<String, Any?> {
    val offset = query["cursor"]?.toIntOrNull() ?: 0
    val page = refs.drop(offset).take(int("count") ?: 16)
    val groups = page.groupBy { if (it.cls != null) "Feed" else it.type }
    groups.values.flatten().forEach { if (it.cls != null) b.feed(it) else b.add(it.type, it.id) }
    return mapOf("flow" to groups.values.flatten().map { it.id }, "types" to groups.mapValues { it.value.size },
        "cursor" to (offset + page.size).toString(), "resource" to b.out())
}
private fun newest(refs: List<Ref>) = refs.sortedWith(compareByDescending<Ref> { it.t }.thenByDescending { it.id })
private fun ref(type: String, x: Content, cls: String? = null) = Ref(type, x.id, x.created, cls, x.user)

// What the home flows carry: photos, videos, stories and albums, as Feed items of the class cls.
private fun Call.feedable(cls: String) = st.contentLists.filter { it.first in setOf("Image", "Video", "Blog", "Album", "Post") }
    .flatMap { (t, l) -> l.filter { visible(it.user) }.map { ref(t, it, cls) } }
private fun Call.sharedBy(users: Set<Long>, cls: String) = st.shares.filter { it.user in users && it.type != "User" && visible(it.user) }
    .filter { st.owner(it.type, it.target)?.let { o -> visible(o) } == true }.map { Ref(it.type, it.target, it.created, cls, it.user) }

private fun Call.conversations(me: User, hire: Boolean, with: Long? = null) = st.messages.filter {
    (it.fromUser == me.id || it.toUser == me.id) && it.hire == hire && me.id !in it.hiddenFor && visible(if (it.fromUser == me.id) it.toUser else it.fromUser) &&
            (with == null || it.fromUser == with || it.toUser == with)
}.sortedWith(compareByDescending<Message> { it.created }.thenByDescending { it.id })
private fun Message.partner(me: User) = if (fromUser == me.id) toUser else fromUser

private fun State.check(u: User) = u.also {
    if (u.banned) throw Err(403, "user_banned")
    if (u.deleted) throw Err(403, "user_deleted")
}

private fun State.login(u: User): String {
    check(u)
    return Session(UUID.randomUUID().toString(), u.id).also { sessions += it }.token
}

private fun State.uniqueName(s: String): String {
    val base = s.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }.ifEmpty { "user" }
    return generateSequence(0) { it + 1 }.map { if (it == 0) base else "$base$it" }.first { n -> users.none { it.name == n } }
}

// Finds or creates the user linked to a social account; the sign-in stand-ins hand out "<provider>:<account>".
private fun Call.social(provider: String): String {
    val token = str("token").orEmpty()
    val account = token.removePrefix("$provider:").takeIf { token.startsWith("$provider:") && it.isNotBlank() } ?: throw Err(403, "invalid_token")
    if (provider == "twitter" && str("tokenSecret") != "twitter-secret:$account") throw Err(403, "invalid_token")
    val u = st.users.find { it.social[provider] == account } ?: User(id = st.newId(), name = st.uniqueName(account.substringBefore('@')),
        email = account.takeIf { a -> a.contains('@') && st.users.none { it.email.equals(a, true) } }.orEmpty(),
        displayName = account.substringBefore('@'), created = st.now).also { u ->
        u.social[provider] = account
        if (provider == "facebook") u.facebookId = account.hashCode().toLong() and 0x7fffffff
        if (provider == "twitter") u.twitterId = account.hashCode().toLong() and 0x7fffffff
        st.users += u
    }
    return st.login(u)
}

private fun Call.meJson(u: User) = mapOf("user" to Bundle(this).userJson(u), "maxStars" to u.maxStars, "starRefresh" to st.stars(u).toList(),
    "nextUpload" to u.nextUpload, "level" to st.level(u), "xp" to u.xp, "xpProgress" to u.xp % 100, "xpRequired" to 100, "email" to u.email,
    "mailNotify" to u.mailNotify, "mailReport" to u.mailReport, "homeFilter" to u.homeFilter, "reachLevel" to u.reachLevel,
    "showNude" to u.showNude, "showRepics" to u.showRepics)

private fun Call.statDays(me: User) = ((-8..1).map { st.day(st.now + it * DAY) } + st.stats.filter { it.user == me.id }.map { it.day })
    .distinct().sorted().map { d -> st.stats.find { it.user == me.id && it.day == d } ?: Stat(me.id, d) }

// Today's cover: the most nominated photo that was never a cover, picked on the first request of the day.
private fun State.rollCover() {
    if (covers.any { day(it.date) == day() }) return
    val pick = images.filter { !it.isCover && !it.nsfw && user(it.user)?.banned == false }
        .maxWithOrNull(compareBy<Image> { i -> nominations.count { it.type == "Image" && it.target == i.id } }.thenBy { clapsOn("Image", it.id) }.thenBy { it.created })
        ?: return
    pick.isCover = true
    covers += Cover(pick.id, now)
    notify(pick.user, null, "Cover", "Image", pick.id)
}

private fun Call.chapterAccess(ch: Chapter) {
    val course = st.courses.find { it.id == ch.course }
    if (course != null && course.price > 0 && (viewer?.status ?: 0) and 9 == 0) throw Err(403, "premium_required")
}

private fun Call.policy(): Map<String, String> {
    val me = me()
    val key = "u${me.id}x${UUID.randomUUID().toString().take(8)}"
    val doc = """{"expiration":"${java.time.Instant.ofEpochMilli(st.now + DAY)}","conditions":[{"bucket":"stub"},{"acl":"public-read"},["starts-with","${'$'}key","$key"]]}"""
    val policy = Base64.getEncoder().encodeToString(doc.toByteArray())
    // The signature is built the way S3 form uploads sign a policy: HMAC-SHA1 over the Base64
    // policy text, then Base64 again. This stub uses a fixed secret, whereas S3 checks the
    // signature against the secret key belonging to the access key id sent with the form.
    val signature = Base64.getEncoder().encodeToString(Mac.getInstance("HmacSHA1")
        .apply { init(SecretKeySpec("stub-secret".toByteArray(), "HmacSHA1")) }.doFinal(policy.toByteArray()))
    st.policies += Policy(key, me.id, policy, signature)
    return mapOf("key" to key, "AWSAccessKeyId" to StubBackend.accessKey, "acl" to "public-read", "policy" to policy, "signature" to signature)
}

private fun Call.uploaded(): Pair<String, ByteArray> {
    val key = str("key").orEmpty()
    if (st.uploads[key] != me().id) throw Err(400, "upload_not_found")
    return key to st.files[key]!!
}

private val types = setOf("User", "Image", "Video", "Blog", "Album", "Comment", "Course", "Chapter", "Award", "Post", "Skill", "Feed")
private fun typeName(p: String) = p.replaceFirstChar { it.uppercase() }.takeIf { it in types } ?: throw Err(404, "not_found")

val routes: List<Route> = mutableListOf<Route>().apply {
    fun get(p: String, h: (Call) -> Any?) = add(Route("GET", p, h))
    fun post(p: String, h: (Call) -> Any?) = add(Route("POST", p, h))
    fun del(p: String, h: (Call) -> Any?) = add(Route("DELETE", p, h))

    // auth
    get("me") { c -> c.meJson(c.st.check(c.session ?: throw Err(403, "invalid_session"))) }
    post("login") { c ->
        val n = c.str("username")?.trim().orEmpty()
        val u = c.st.users.find { n.isNotEmpty() && (it.name.equals(n, true) || it.email.equals(n, true)) } ?: throw Err(404, "user_not_found")
        if (u.password.isEmpty() || u.password != c.str("password")) throw Err(403, "wrong_password")
        c.st.login(u)
    }
    post("login/facebook") { it.social("facebook") }
    post("login/google/idToken") { it.social("google") }
    post("login/twitter") { it.social("twitter") }
    post("create") { c ->
        val st = c.st
        val display = c.str("displayName")?.trim().orEmpty()
        val email = c.str("email")?.trim().orEmpty()
        val password = c.str("password").orEmpty()
        val name = display.lowercase().filter { it in 'a'..'z' || it in '0'..'9' }
        when {
            name.length < 3 -> "invalid_username"
            st.users.any { it.name == name } -> "not_unique_username"
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email) -> "invalid_email"
            st.users.any { it.email.equals(email, true) } -> "not_unique_email"
            password.length < 6 -> "invalid_password"
            else -> null
        }?.let { throw Err(400, it) }
        User(id = st.newId(), name = name, email = email, password = password, displayName = display, created = st.now)
            .also { st.users += it }.let { st.login(it) }
    }
    post("reset_password") { c ->
        val email = c.str("email")?.trim().orEmpty()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Err(400, "invalid_email")
        val u = c.st.users.find { it.email.equals(email, true) && !it.deleted } ?: throw Err(404, "user_not_found")
        c.st.resets += PasswordReset(email, u.id, c.st.now)
        ok
    }

    // me: events, counters, stats, settings
    get("me/event") { c ->
        val me = c.me()
        val n = c.int("count") ?: 4
        val notes = c.st.notifications.filter { it.user == me.id }.sortedByDescending { it.created }.take(n).map { it.id }
        val msgs = c.conversations(me, false).distinctBy { it.partner(me) }.take(n).map { it.id }
        val work = c.conversations(me, true).distinctBy { it.partner(me) }.take(n).map { it.id }
        val b = Bundle(c)
        notes.forEach { b.add("Notification", it) }
        (msgs + work).forEach { b.add("Message", it) }
        mapOf("response" to b.out(), "notifications" to notes, "messages" to msgs, "work" to work)
    }
    get("me/event/count") { c ->
        val me = c.me()
        val notes = c.st.notifications.filter { it.user == me.id && !it.checked }
        val unread = c.st.messages.filter { it.toUser == me.id && !it.read && me.id !in it.hiddenFor && c.visible(it.fromUser) }
        mapOf("noti" to notes.size, "msg" to unread.count { !it.hire }, "msghire" to unread.count { it.hire },
            "fanflow" to notes.count { it.eventType == "Share" && it.toType == "User" })
    }
    post("me/noti/msg_check") { c ->
        val me = c.me()
        val hire = c.bool("isHire") ?: false
        c.st.messages.filter { it.toUser == me.id && it.hire == hire }.forEach { it.read = true }
        ok
    }
    post("me/noti/check_all") { c -> c.me().let { me -> c.st.notifications.filter { it.user == me.id }.forEach { it.checked = true } }; ok }
    get("me/stats/all") { c -> c.statDays(c.me()).associate { it.day to mapOf("favs" to it.favs, "repics" to it.repics, "views" to it.views) } }
    get("me/stats/favskill") { c -> c.statDays(c.me()).associate { it.day to it.feedback } }
    post("me/edit") { c ->
        val u = c.me()
        val o = c.info()
        val full = o.has("id")  // the profile editor sends the whole user, the settings one field
        o.s("mailNotify")?.let { u.mailNotify = it.toBoolean() }
        o.s("mailReport")?.let { u.mailReport = it.toBoolean() }
        o.s("showNude")?.let { u.showNude = it.toBoolean() }
        o.s("showRepics")?.let { u.showRepics = it.toBoolean() }
        if (full || o.has("homeFilter")) u.homeFilter = o.s("homeFilter")
        if (full || o.has("displayName", "display_name")) u.displayName = o.s("displayName", "display_name")?.trim()?.ifBlank { null }
        o.s("description", "bio")?.let { u.description = it }
        o.s("job", "job_title")?.let { u.job = it }
        o.s("camera", "camera_model")?.let { u.camera = it }
        listOf("site", "facebook", "twitter", "google", "tumblr", "flickr", "blog").forEach { k ->
            o.s(k)?.let { v -> User::class.java.getDeclaredField(k).apply { isAccessible = true }.set(u, v) }
        }
        o.s("categoryId", "category_id")?.let { u.categoryId = it.toDouble().toInt() }
        if (full || o.has("location")) u.location = loc(o["location"])
        if (full || o.has("cover", "cover_id")) u.cover = o.s("cover", "cover_id")?.toDouble()?.toLong()?.also { id ->
            if (c.st.images.none { it.id == id && it.user == u.id }) throw Err(400, "invalid_cover")
        }
        if (full || o.has("avatar", "avatar_url")) u.avatar = fileOf(o["avatar"] ?: o["avatar_url"])?.also {
            if (c.st.file(it) == null) throw Err(400, "invalid_avatar")
        }
        ok
    }

    // flows
    get("me/feed") { c ->
        val me = c.me()
        val followed = c.st.shares.filter { it.type == "User" && it.user == me.id }.map { it.target }.toSet()
        val list = newest(c.feedable("FollowerUpload").filter { it.source in followed || it.source == me.id } +
                c.sharedBy(followed, "FollowerEvent")).distinctBy { it.id }
        c.page(list.ifEmpty { newest(c.feedable("GlobalPromotion")) })
    }
    get("inspiration") { c ->
        c.page(newest(c.feedable("GlobalEvent").filter { r ->
            when (val x = c.st.content(r.type, r.id)) { is Image -> x.isInspiration; is Video -> x.isInspiration; is Blog -> x.isInspiration; else -> false }
        }))
    }
    get("multi") { c ->
        val tag = c.query["tags"]?.trim()?.removePrefix("#")
        val since = when (c.query["ago"]) { "day" -> 1; "week" -> 7; "month" -> 30; else -> null }?.let { c.st.now - it * DAY }
        val refs = c.feedable("GlobalEvent").filter { r ->
            val tags = when (val x = c.st.content(r.type, r.id)) { is Image -> x.tags; is Video -> x.tags; else -> listOf() }
            (since == null || r.t >= since) && (tag == null || tags.any { it.equals(tag, true) })
        }
        c.page(if (c.query["order"] == "best") refs.sortedWith(compareByDescending<Ref> { c.st.score(it.type, it.id) }.thenByDescending { it.t }) else newest(refs))
    }
    get("blog/flow") { c -> c.page(newest(c.st.blogs.filter { c.visible(it.user) }.map { ref("Blog", it) })) }
    get("photographers") { c ->
        val users = c.st.users.filter { c.visible(it.id) }
        c.page((if (c.query["order"]?.lowercase()?.startsWith("new") == true) users.sortedByDescending { it.created }
        else users.sortedByDescending { c.st.userScore(it) }).map { Ref("User", it.id, it.created) })
    }
    get("cover/history") { c -> c.st.rollCover(); c.page(c.st.covers.sortedByDescending { it.date }.map { Ref("Image", it.image, it.date) }) }
    get("me/notifications") { c ->
        val me = c.me()
        c.page(newest(c.st.notifications.filter { it.user == me.id && (it.actor == null || c.visible(it.actor!!)) }.map { Ref("Notification", it.id, it.created) }))
    }
    listOf("me/msg" to false, "me/msg/hire" to true).forEach { (p, hire) ->
        get(p) { c -> val me = c.me(); c.page(c.conversations(me, hire).distinctBy { it.partner(me) }.map { Ref("Message", it.id, it.created) }) }
    }
    listOf("me/inbox/{id}" to false, "me/inbox/{id}/hire" to true).forEach { (p, hire) ->
        get(p) { c ->
            val me = c.me()
            val list = c.conversations(me, hire, c.user().id)
            list.filter { it.toUser == me.id }.forEach { it.read = true }
            c.page(list.map { Ref("Message", it.id, it.created) })
        }
    }
    get("user/{id}/fan/from") { c -> val u = c.user(); c.page(newest(c.st.shares.filter { it.type == "User" && it.user == u.id && c.visible(it.target) }.map { Ref("User", it.target, it.created) })) }
    get("user/{id}/fan/to") { c -> val u = c.user(); c.page(newest(c.st.shares.filter { it.type == "User" && it.target == u.id && c.visible(it.user) }.map { Ref("User", it.user, it.created) })) }
    get("user/{id}/pic") { c -> val u = c.user(); c.page(newest(c.st.images.filter { it.user == u.id }.map { ref("Image", it) })) }
    get("user/{id}/repic") { c -> val u = c.user(); c.page(newest(c.sharedBy(setOf(u.id), "FollowerEvent"))) }
    get("user/{id}/activity") { c ->
        val u = c.user()
        c.page(newest(c.feedable("FollowerUpload").filter { it.source == u.id } + c.sharedBy(setOf(u.id), "FollowerEvent")).distinctBy { it.id })
    }
    get("user/{id}/blogs") { c -> val u = c.user(); c.page(newest(c.st.blogs.filter { it.user == u.id }.map { ref("Blog", it) })) }
    get("user/{id}/albums") { c -> val u = c.user(); c.page(newest(c.st.albums.filter { it.user == u.id }.map { ref("Album", it) }), Bundle(c, c.int("preview_size"))) }
    get("user/{id}/skills") { c -> val u = c.user(); c.page(newest(c.st.skills.filter { it.user == u.id }.map { ref("Skill", it) })) }
    get("user/{id}/awards") { c -> val u = c.user(); c.page(newest(c.st.awards.filter { it.user == u.id }.map { ref("Award", it) })) }
    get("user/{id}/best") { c ->
        val u = c.user()
        c.page(c.st.images.filter { it.user == u.id }.map { ref("Image", it) }.sortedWith(compareByDescending<Ref> { c.st.score("Image", it.id) }.thenByDescending { it.t }))
    }
    get("user/{id}/newest") { c -> val u = c.user(); c.page(newest(c.st.images.filter { it.user == u.id }.map { ref("Image", it) } + c.st.videos.filter { it.user == u.id }.map { ref("Video", it) })) }
    get("user/{id}/inspirations") { c -> val u = c.user(); c.page(newest(c.st.images.filter { it.user == u.id && it.isInspiration }.map { ref("Image", it) })) }
    get("skill/{id}/endorsements") { c ->
        val s = c.st.skills.find { it.id == c.id() } ?: throw Err(404, "not_found")
        c.page(s.endorsers.reversed().filter { c.visible(it) }.map { Ref("User", it, 0) })
    }
    get("album/{id}/images") { c -> val a = c.st.albums.find { it.id == c.id() } ?: throw Err(404, "not_found"); c.page(a.images.map { Ref("Image", it, 0) }) }
    get("album/{id}/addable") { c ->
        val a = c.st.albums.find { it.id == c.id() } ?: throw Err(404, "not_found")
        c.page(newest(c.st.images.filter { it.user == a.user && it.id !in a.images }.map { ref("Image", it) }))
    }
    get("comment") { c ->
        val type = c.query["type"].orEmpty()
        val id = c.query["id"]?.toLongOrNull() ?: throw Err(400, "bad_request")
        c.page(newest(c.st.comments.filter { it.targetType == type && it.target == id && it.replyTo == null && c.visible(it.user) }.map { ref("Comment", it) }))
    }

    // interactions
    post("comment") { c ->
        val me = c.me()
        val (type, id) = c.target()
        val text = c.str("text")?.trim().orEmpty().ifEmpty { throw Err(400, "empty_text") }
        val parent = c.long("replyTo")?.let { r -> c.st.comments.find { it.id == r && it.targetType == type && it.target == id } ?: throw Err(404, "not_found") }
        val x = Comment(c.st.newId(), me.id, c.st.now, type, id, text, parent?.id, parent?.let { it.replyRoot ?: it.id })
        c.st.comments += x
        c.st.notify(c.st.owner(type, id), me.id, "Comment", type, id)
        if (parent != null && parent.user != c.st.owner(type, id)) c.st.notify(parent.user, me.id, "ReplyComment", type, id)
        x.id
    }
    post("like") { c ->
        val me = c.me()
        val (type, id) = c.target()
        val owner = c.st.owner(type, id)
        if (type !in setOf("Image", "Video", "Post", "Album", "Blog")) throw Err(400, "bad_request")
        if (owner == me.id) throw Err(403, "own_content")
        val clap = c.st.claps.find { it.user == me.id && it.type == type && it.target == id } ?: Clap(me.id, type, id, 0, c.st.now).also { c.st.claps += it }
        val added = min(50, clap.count + max(0, c.int("count") ?: 1)) - clap.count
        clap.count += added
        if (added > 0) {
            c.st.stat(owner!!).favs += added
            c.st.notify(owner, me.id, "Like", type, id)
        }
        true
    }
    post("share") { c ->
        val me = c.me()
        val (type, id) = c.target()
        if (type == "User" && id == me.id) throw Err(400, "bad_request")
        if (!c.st.sharedBy(me, type, id)) {
            c.st.shares += Share(me.id, type, id, c.st.now)
            if (type != "User") c.st.stat(c.st.owner(type, id)!!).repics++
            c.st.notify(c.st.owner(type, id), me.id, "Share", type, id)
        }
        true
    }
    del("share") { c -> val me = c.me(); val (type, id) = c.target(); c.st.shares.removeIf { it.user == me.id && it.type == type && it.target == id }; true }
    post("block") { c ->
        val me = c.me()
        val (type, id) = c.target()
        if (type != "User" || id == me.id) throw Err(400, "bad_request")
        if (c.st.blocks.none { it.user == me.id && it.target == id }) c.st.blocks += Block(me.id, id)
        c.st.shares.removeIf { it.type == "User" && (it.user == me.id && it.target == id || it.user == id && it.target == me.id) }
        true
    }
    post("nominate") { c ->
        val me = c.me()
        val (type, id) = c.target()
        if (type != "Image" && type != "Video") throw Err(400, "bad_request")
        if (c.st.owner(type, id) == me.id) throw Err(403, "own_content")
        if (!c.st.nominated(me, type, id)) {
            if (c.st.stars(me).size >= me.maxStars) throw Err(403, "no_stars")
            me.starRefresh.add(c.st.now + DAY)
            c.st.nominations += Nomination(me.id, type, id)
            c.st.notify(c.st.owner(type, id), me.id, "Nomination", type, id)
        }
        true
    }
    post("image/{id}/feedback") { c ->
        val me = c.me()
        val image = c.st.images.find { it.id == c.id() } ?: throw Err(404, "not_found")
        if (image.user == me.id) throw Err(403, "own_content")
        val fb = c.st.feedback.find { it.user == me.id && it.image == image.id } ?: Feedback(me.id, image.id).also { c.st.feedback += it }
        val old = fb.values.toList()
        listOf("composition", "creativity", "technical", "content").forEachIndexed { i, k -> c.int(k)?.let { fb.values[i] = it.coerceIn(0, 10) } }
        val stat = c.st.stat(image.user)
        fb.values.forEachIndexed { i, v -> stat.feedback[i] += max(0, v - old[i]) }
        if (fb.values != old) c.st.notify(image.user, me.id, "Feedback", "Image", image.id)
        ok
    }
    post("skill/{id}/endorse") { c ->
        val me = c.me()
        val s = c.st.skills.find { it.id == c.id() } ?: throw Err(404, "not_found")
        if (s.user == me.id) throw Err(403, "own_content")
        if (me.id !in s.endorsers) {
            s.endorsers += me.id
            c.st.notify(s.user, me.id, "Like", "Skill", s.id)
        }
        ok
    }
    del("skill/{id}/endorse") { c -> val me = c.me(); (c.st.skills.find { it.id == c.id() } ?: throw Err(404, "not_found")).endorsers.remove(me.id); ok }

    // messages
    post("user/{id}/msg") { c ->
        val me = c.me()
        val to = c.user()
        if (to.id == me.id) throw Err(400, "bad_request")
        if (c.st.blocks.any { it.user == to.id && it.target == me.id }) throw Err(403, "blocked")
        val text = c.str("message")?.trim().orEmpty().ifEmpty { throw Err(400, "empty_text") }
        Message(c.st.newId(), me.id, to.id, c.st.now, text, c.str("type").orEmpty()).also { c.st.messages += it }.id
    }
    del("user/{id}/msg") { c ->
        val me = c.me()
        val other = c.id()
        val hire = c.bool("isHire") ?: false
        c.st.messages.filter { it.hire == hire && (it.fromUser == me.id && it.toUser == other || it.fromUser == other && it.toUser == me.id) }
            .forEach { if (me.id !in it.hiddenFor) it.hiddenFor += me.id }
        ok
    }

    // creating and editing content
    post("image/{id}/edit") { c -> applyImage(c.mine("Image", c.id()) as Image, c.info()); ok }
    post("video/{id}/edit") { c ->
        val x = c.mine("Video", c.id()) as Video
        val o = c.info()
        o.s("name")?.let { x.name = it }
        o.s("description")?.let { x.description = it }
        o.s("categoryId", "category_id")?.let { x.categoryId = it.toDouble().toInt() }
        tags(o["tags"])?.let { x.tags = it }
        if (o.has("location", "id")) x.location = loc(o["location"])
        ok
    }
    post("album") { c ->
        val me = c.me()
        if (me.status and 8 == 0) throw Err(403, "premium_required")
        val images = c.longs("images").distinct()
        if (images.any { i -> c.st.images.none { it.id == i && it.user == me.id } }) throw Err(400, "not_owner")
        Album(c.st.newId(), me.id, c.st.now, c.str("name")?.trim().orEmpty(), images.toMutableList()).also { c.st.albums += it }.id
    }
    post("album/{id}/edit") { c ->
        val a = c.mine("Album", c.id()) as Album
        val add = c.longs("add").filter { it !in a.images }
        if (add.any { i -> c.st.images.none { it.id == i && it.user == a.user } }) throw Err(400, "not_owner")
        c.str("name")?.let { a.name = it.trim() }
        a.images.removeAll(c.longs("remove").toSet())
        a.images.addAll(0, add)
        ok
    }
    post("skill") { c ->
        val me = c.me()
        val category = c.int("categoryId") ?: throw Err(400, "bad_request")
        if (c.st.skills.any { it.user == me.id && it.categoryId == category }) throw Err(409, "skill_exists")
        Skill(c.st.newId(), me.id, c.st.now, category).also { c.st.skills += it }.id
    }
    del("{type}/{id}") { c ->
        val type = typeName(c.params["type"]!!)
        val id = c.id()
        val x = c.st.content(type, id) ?: throw Err(404, "not_found")
        val me = c.me()
        if (x.user != me.id && !(x is Comment && c.st.owner(x.targetType, x.target) == me.id)) throw Err(403, "not_owner")
        c.st.remove(type, id)
        ok
    }

    // stories and courses
    get("blog/{id}/content") { c -> (c.st.blogs.find { it.id == c.id() } ?: throw Err(404, "not_found")).content }
    get("chapter/{id}/content") { c ->
        val ch = c.st.chapters.find { it.id == c.id() } ?: throw Err(404, "not_found")
        c.chapterAccess(ch)
        ch.document
    }
    listOf("progress", "unlock", "finish").forEach { action ->
        post("chapter/{id}/$action") { c ->
            val me = c.me()
            val ch = c.st.chapters.find { it.id == c.id() } ?: throw Err(404, "not_found")
            c.chapterAccess(ch)
            val p = c.st.progress(me.id, ch.id)
            val page = (c.int("page") ?: 0).coerceIn(0, ch.pageCount)
            when (action) {
                "progress" -> { p.lastPage = page; ok }
                "unlock" -> { p.unlockedPage = max(p.unlockedPage, page); ok }
                else -> {
                    val xp = if (p.finished == null) 50 else 0
                    p.finished = c.st.now
                    p.lastPage = 0
                    p.unlockedPage = 0
                    me.xp += xp
                    xp
                }
            }
        }
    }

    // uploads
    post("upload/policy") { it.policy() }
    post("upload/image") { c ->
        val me = c.me()
        val (key, bytes) = c.uploaded()
        val picture = ImageIO.read(bytes.inputStream()) ?: throw Err(400, "invalid_image")
        val image = Image(c.st.newId(), me.id, c.st.now, file = key, width = picture.width, height = picture.height,
            previewColor = (picture.getRGB(picture.width / 2, picture.height / 2).toLong() and 0xffffff shl 8) or 0xff)
        applyImage(image, c.info())
        c.st.images += image
        c.st.uploads.remove(key)
        c.st.notify(me.id, null, "ProcessFinish", "Image", image.id)
        Bundle(c).add("Image", image.id).out()
    }
    post("upload/avatar") { c ->
        val (key, bytes) = c.uploaded()
        if (ImageIO.read(bytes.inputStream()) == null) throw Err(400, "invalid_image")
        c.st.uploads.remove(key)
        mapOf("url" to "${StubBackend.base}/img", "file" to key)
    }
    post("report/upload") { c -> c.st.reports += Report(c.long("user_id") ?: -1, c.str("error").orEmpty(), c.str("platform").orEmpty(), c.st.now); ok }

    // single resources, the cover of the day
    get("cover") { c -> c.st.rollCover(); Bundle(c).add("Image", c.st.covers.maxByOrNull { it.date }?.image).out() }
    get("{type}/{id}") { c ->
        val type = typeName(c.params["type"]!!)
        val id = c.id()
        val st = c.st
        val v = c.viewer
        if (type == "Feed") {
            val t = st.typeOf(id) ?: throw Err(404, "not_found")
            return@get Bundle(c).feed(Ref(t, id, 0, "GlobalEvent", st.owner(t, id) ?: 0)).out()
        }
        when (type) {
            "User" -> st.user(id)?.takeIf { it.id != v?.id }?.let { it.views++; st.stat(it.id).views++ }
            else -> st.content(type, id)?.takeIf { it.user != v?.id }?.let { x ->
                when (x) { is Image -> x.views++; is Video -> x.views++; is Blog -> x.views++; else -> return@let }
                st.stat(x.user).views++
            }
        }
        val b = Bundle(c).add(type, id)
        if (!b.has(type, id)) throw Err(404, "not_found")
        b.out()
    }
}
