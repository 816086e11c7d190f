// The stub backend's in-memory state: plain data classes, loaded from stubs/backend/data/seed.json.
package stub.backend

import com.google.gson.Gson
import java.io.File
import java.time.Instant
import java.time.ZoneId
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Node

interface Content { val id: Long; val user: Long; val created: Long }

data class Loc(var countryCode: String? = null, var country: String? = null, var region: String? = null,
               var city: String? = null, var street: String? = null, var place: String? = null)

data class User(var id: Long = 0, var name: String = "", var email: String = "", var password: String = "",
                var displayName: String? = null, var avatar: String? = null, var cover: Long? = null, var created: Long = 0,
                var status: Int = 0, var banned: Boolean = false, var deleted: Boolean = false, var description: String = "",
                var location: Loc? = null, var job: String = "", var camera: String = "", var site: String = "",
                var facebook: String = "", var twitter: String = "", var google: String = "", var tumblr: String = "",
                var flickr: String = "", var blog: String = "", var categoryId: Int = 0, var reputation: Int = 0,
                var xp: Int = 0, var maxStars: Int = 3, var starRefresh: MutableList<Long> = mutableListOf(),
                var nextUpload: Long = 0, var mailNotify: Boolean = true, var mailReport: Boolean = true,
                var showNude: Boolean = false, var showRepics: Boolean = true, var homeFilter: String? = null,
                var reachLevel: Int = 0, var views: Int = 0, var facebookId: Long = 0, var twitterId: Long = 0,
                var social: MutableMap<String, String> = mutableMapOf())

data class Image(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                 var title: String = "", var description: String = "", var tags: MutableList<String> = mutableListOf(),
                 var file: String = "", var previewColor: Long = 0, var categoryId: Int = 0, var location: Loc? = null,
                 var width: Int = 0, var height: Int = 0, var nsfw: Boolean = false, var isCover: Boolean = false,
                 var isInspiration: Boolean = false, var critiqueMode: Int = 0, var exifCamera: String = "",
                 var exifLens: String = "", var exifCopyright: String = "", var exifTaken: String = "",
                 var exifExposure: String = "", var exifFocal: String = "", var exifAperture: String = "",
                 var exifIso: String = "", var views: Int = 0) : Content

data class Video(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                 var name: String = "", var description: String = "", var file: String = "", var coverFile: String? = null,
                 var width: Int = 0, var height: Int = 0, var duration: Int = 0, var tags: MutableList<String> = mutableListOf(),
                 var categoryId: Int = 0, var location: Loc? = null, var isInspiration: Boolean = false, var views: Int = 0,
                 var resolutions: Int = 0) : Content

data class Blog(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                var title: String = "", var summary: String = "", var description: String = "", var image: Long? = null,
                var isInspiration: Boolean = false, var views: Int = 0, var content: String = "") : Content

data class Album(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                 var name: String = "", var images: MutableList<Long> = mutableListOf()) : Content

data class Post(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0) : Content

data class Comment(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                   var targetType: String = "", var target: Long = 0, var text: String = "",
                   var replyTo: Long? = null, var replyRoot: Long? = null) : Content

data class Skill(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                 var categoryId: Int = 0, var endorsers: MutableList<Long> = mutableListOf()) : Content

data class Award(override var id: Long = 0, override var user: Long = 0, override var created: Long = 0,
                 var name: String = "", var type: String = "", var premium: Boolean = false,
                 var progress: Float = 0f, var progressMax: Float = 0f) : Content

data class Message(var id: Long = 0, var fromUser: Long = 0, var toUser: Long = 0, var created: Long = 0, var text: String = "",
                   var kind: String = "", var read: Boolean = false, var hiddenFor: MutableList<Long> = mutableListOf()) {
    val hire get() = kind == "hire" || kind == "hireresponse"
}

data class Notification(var id: Long = 0, var user: Long = 0, var actor: Long? = null, var created: Long = 0,
                        var checked: Boolean = false, var eventType: String = "", var toType: String = "", var toId: Long = 0)

data class Course(var id: Long = 0, var author: Long = 0, var name: String = "", var description: String = "",
                  var cover: String? = null, var category: Int = 0, var price: Int = 0, var created: Long = 0,
                  var modules: MutableList<Long> = mutableListOf())

data class Chapter(var id: Long = 0, var course: Long = 0, var name: String = "", var description: String = "",
                   var cover: String? = null, var language: String = "en", var created: Long = 0, var document: String = "") {
    // pages are the children of the document's root <chapter>
    val pageCount get() = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(document.byteInputStream())
        .documentElement.childNodes.let { n -> (0 until n.length).count { n.item(it).nodeType == Node.ELEMENT_NODE } }
}

data class Progress(var user: Long = 0, var chapter: Long = 0, var lastPage: Int = 0, var unlockedPage: Int = 0, var finished: Long? = null)
data class Clap(var user: Long = 0, var type: String = "", var target: Long = 0, var count: Int = 0, var created: Long = 0)
data class Share(var user: Long = 0, var type: String = "", var target: Long = 0, var created: Long = 0)
data class Nomination(var user: Long = 0, var type: String = "", var target: Long = 0)
data class Feedback(var user: Long = 0, var image: Long = 0, var values: MutableList<Int> = mutableListOf(0, 0, 0, 0))
data class Block(var user: Long = 0, var target: Long = 0)
data class Stat(var user: Long = 0, var day: String = "", var views: Int = 0, var favs: Int = 0, var repics: Int = 0,
                var feedback: MutableList<Int> = mutableListOf(0, 0, 0, 0))
data class Cover(var image: Long = 0, var date: Long = 0)
data class Session(var token: String = "", var user: Long = 0)
data class Policy(var key: String = "", var user: Long = 0, var policy: String = "", var signature: String = "")
data class Report(var user: Long = 0, var error: String = "", var platform: String = "", var created: Long = 0)
data class PasswordReset(var email: String = "", var user: Long = 0, var created: Long = 0)

class State {
    var nextId = 1000L
    var users = mutableListOf<User>()
    var sessions = mutableListOf<Session>()
    var images = mutableListOf<Image>()
    var videos = mutableListOf<Video>()
    var blogs = mutableListOf<Blog>()
    var albums = mutableListOf<Album>()
    var posts = mutableListOf<Post>()
    var comments = mutableListOf<Comment>()
    var skills = mutableListOf<Skill>()
    var awards = mutableListOf<Award>()
    var messages = mutableListOf<Message>()
    var notifications = mutableListOf<Notification>()
    var courses = mutableListOf<Course>()
    var chapters = mutableListOf<Chapter>()
    var progress = mutableListOf<Progress>()
    var claps = mutableListOf<Clap>()
    var shares = mutableListOf<Share>()
    var nominations = mutableListOf<Nomination>()
    var feedback = mutableListOf<Feedback>()
    var blocks = mutableListOf<Block>()
    var stats = mutableListOf<Stat>()
    var covers = mutableListOf<Cover>()
    var policies = mutableListOf<Policy>()
    var uploads = mutableMapOf<String, Long>()
    var files = mutableMapOf<String, ByteArray>()
    var reports = mutableListOf<Report>()
    var resets = mutableListOf<PasswordReset>()
    @Transient var dataDir: File? = null

    val now get() = System.currentTimeMillis()
    fun newId() = nextId++
    fun day(t: Long = now): String = Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).toLocalDate().toString()

    val contentLists: List<Pair<String, MutableList<out Content>>>
        get() = listOf("Image" to images, "Video" to videos, "Blog" to blogs, "Album" to albums, "Post" to posts,
            "Comment" to comments, "Skill" to skills, "Award" to awards)

    fun user(id: Long?) = users.find { it.id == id }
    fun content(type: String, id: Long): Content? = contentLists.find { it.first == type }?.second?.find { it.id == id }
    fun owner(type: String, id: Long): Long? = if (type == "User") user(id)?.id else content(type, id)?.user
    fun typeOf(id: Long): String? = contentLists.find { l -> l.second.any { it.id == id } }?.first

    fun file(name: String): ByteArray? = files[name] ?: dataDir?.let { File(it, "img/$name") }?.takeIf { it.isFile && !name.contains("..") }?.readBytes()

    // relations and derived numbers
    fun follows(from: Long, to: Long) = shares.any { it.type == "User" && it.user == from && it.target == to }
    fun blocked(viewer: User?, owner: Long) = viewer != null && blocks.any { it.user == viewer.id && it.target == owner }
    fun clapsOn(type: String, id: Long) = claps.filter { it.type == type && it.target == id }.sumOf { it.count }
    fun clapsBy(u: User?, type: String, id: Long) = claps.find { it.user == u?.id && it.type == type && it.target == id }?.count ?: 0
    fun sharesOn(type: String, id: Long) = shares.count { it.type == type && it.target == id }
    fun sharedBy(u: User?, type: String, id: Long) = shares.any { it.user == u?.id && it.type == type && it.target == id }
    fun nominated(u: User?, type: String, id: Long) = nominations.any { it.user == u?.id && it.type == type && it.target == id }
    fun commentsOn(type: String, id: Long) = comments.count { it.targetType == type && it.target == id }
    fun feedbackSum(image: Long, i: Int) = feedback.filter { it.image == image }.sumOf { it.values[i] }
    fun score(type: String, id: Long) = clapsOn(type, id) + 2 * sharesOn(type, id) + commentsOn(type, id) +
            3 * nominations.count { it.type == type && it.target == id }
    fun owned(u: Long) = contentLists.flatMap { (t, l) -> l.filter { it.user == u && t != "Comment" && t != "Skill" && t != "Award" }.map { t to it } }
    fun userScore(u: User) = owned(u.id).sumOf { (t, c) -> score(t, c.id) } + 5 * shares.count { it.type == "User" && it.target == u.id }
    fun level(u: User) = 1 + u.xp / 100
    fun stars(u: User) = u.starRefresh.apply { removeIf { it <= now } }
    fun stat(user: Long, day: String = day()) = stats.find { it.user == user && it.day == day } ?: Stat(user, day).also { stats += it }
    fun progress(user: Long, chapter: Long) = progress.find { it.user == user && it.chapter == chapter }
        ?: Progress(user, chapter).also { progress += it }

    fun userCount(u: User): Map<String, Int> {
        val mine = owned(u.id)
        return linkedMapOf("views" to u.views + images.filter { it.user == u.id }.sumOf { it.views } + videos.filter { it.user == u.id }.sumOf { it.views },
            "favorites" to mine.sumOf { (t, c) -> clapsOn(t, c.id) }, "repics" to mine.sumOf { (t, c) -> sharesOn(t, c.id) },
            "followers" to shares.count { it.type == "User" && it.target == u.id }, "following" to shares.count { it.type == "User" && it.user == u.id },
            "pictures" to images.count { it.user == u.id }, "videos" to videos.count { it.user == u.id },
            "inspirations" to images.count { it.user == u.id && it.isInspiration }, "covers" to images.count { it.user == u.id && it.isCover },
            "repicsMade" to shares.count { it.user == u.id && it.type != "User" }, "favoritesMade" to claps.filter { it.user == u.id }.sumOf { it.count },
            "countries" to images.filter { it.user == u.id }.mapNotNull { it.location?.countryCode }.distinct().size,
            "albums" to albums.count { it.user == u.id }, "blogs" to blogs.count { it.user == u.id })
    }

    fun notify(to: Long?, actor: Long?, event: String, toType: String, toId: Long) {
        if (to != null && to != actor) notifications += Notification(newId(), to, actor, now, false, event, toType, toId)
    }

    fun remove(type: String, id: Long) {
        contentLists.find { it.first == type }?.second?.removeIf { it.id == id }
        claps.removeIf { it.type == type && it.target == id }
        shares.removeIf { it.type == type && it.target == id }
        nominations.removeIf { it.type == type && it.target == id }
        notifications.removeIf { it.toType == type && it.toId == id }
        comments.filter { it.targetType == type && it.target == id || type == "Comment" && (it.replyTo == id || it.replyRoot == id) }
            .forEach { remove("Comment", it.id) }
        if (type == "Image") {
            albums.forEach { it.images.remove(id) }
            feedback.removeIf { it.image == id }
            covers.removeIf { it.image == id }
            users.filter { it.cover == id }.forEach { it.cover = null }
            blogs.filter { it.image == id }.forEach { it.image = null }
        }
    }

    companion object {
        fun dataDir(): File? = (listOfNotNull(System.getProperty("youpic.stubdata"), "stubs/backend/data", "../stubs/backend/data").map(::File) +
                generateSequence(runCatching { File(State::class.java.protectionDomain.codeSource.location.toURI()) }.getOrNull()) { it.parentFile }
                    .map { File(it, "stubs/backend/data") }.toList()).firstOrNull { File(it, "seed.json").isFile }

        // Seed times <= 0 are offsets from now (stat days: "-N" days ago), so a fresh start has recent content.
        fun load(): State {
            val dir = dataDir() ?: error("stub backend: stubs/backend/data/seed.json not found (set -Dyoupic.stubdata)")
            val s = Gson().fromJson(File(dir, "seed.json").readText(), State::class.java)
            s.dataDir = dir
            val now = s.now
            val all: List<Any> = listOf(s.users, s.images, s.videos, s.blogs, s.albums, s.posts, s.comments, s.skills, s.awards,
                s.messages, s.notifications, s.courses, s.chapters, s.claps, s.shares, s.nominations, s.covers).flatten()
            all.forEach { o ->
                o.javaClass.declaredFields.filter { it.type == java.lang.Long.TYPE && (it.name == "created" || it.name == "date") }.forEach { f ->
                    f.isAccessible = true
                    if (f.getLong(o) <= 0) f.setLong(o, now + f.getLong(o))
                }
            }
            s.stats.forEach { st -> st.day.toIntOrNull()?.let { st.day = s.day(now + it * 86_400_000L) } }
            s.nextId = maxOf(s.nextId, (all.mapNotNull { o -> o.javaClass.declaredFields.find { it.name == "id" }?.let { it.isAccessible = true; it.getLong(o) } }.maxOrNull() ?: 0) + 1)
            return s
        }
    }
}
