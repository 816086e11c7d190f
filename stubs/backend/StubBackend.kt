// Stub backend: an in-memory stand-in for the YouPic photo service (API, upload host and image files) for tests and local runs.
package stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class Err(val status: Int, val code: String) : Exception(code)

/** One request: its query, JSON body, path parameters and the caller's session. */
class Call(val query: Map<String, String>, val body: JsonObject, val session: User?, val viewer: User?) {
    val params = HashMap<String, String>()
    val st get() = StubBackend.state
    fun me(): User = session ?: throw Err(401, "not_logged_in")
    fun id(name: String = "id") = params[name]?.toLongOrNull() ?: throw Err(404, "not_found")
    fun el(k: String): JsonElement? = body.get(k)?.takeIf { !it.isJsonNull }
    fun str(k: String): String? = el(k)?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: query[k]
    fun long(k: String) = str(k)?.toDoubleOrNull()?.toLong()
    fun int(k: String) = str(k)?.toDoubleOrNull()?.toInt()
    fun bool(k: String) = str(k)?.toBoolean()
    fun longs(k: String): List<Long> = el(k)?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asLong } ?: listOf()
}

class Route(val method: String, pattern: String, val handler: (Call) -> Any?) {
    private val parts = pattern.split('/')
    fun match(method: String, path: List<String>, call: HashMap<String, String>): Boolean {
        if (method != this.method || path.size != parts.size) return false
        val found = HashMap<String, String>()
        parts.forEachIndexed { i, p ->
            if (p.startsWith("{")) found[p.trim('{', '}')] = path[i] else if (p != path[i]) return false
        }
        call.putAll(found)
        return true
    }
}

class Raw(val status: Int, val bytes: ByteArray, val type: String)

object StubBackend {
    @Volatile var state: State = State.load()
    @Volatile var base = ""
        private set
    /** The value for the app's system property youpic.upload. */
    val uploadHost get() = "$base/upload-host"
    val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
    val lock = Any()
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    fun start(port: Int): String {
        stop()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        pool = Executors.newFixedThreadPool(4).also { s.executor = it }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}"
        return base
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    /** Back to the seed data (for test isolation). */
    fun reset() = synchronized(lock) { state = State.load() }

    /** Runs f on the state under the server's lock. */
    fun <T> read(f: (State) -> T): T = synchronized(lock) { f(state) }

    private fun handle(ex: HttpExchange) {
        val result = try {
            val raw = ex.requestBody.readBytes()
            val path = ex.requestURI.rawPath.trim('/').split('/').map { decode(it) }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }
            synchronized(lock) { dispatch(ex.requestMethod, path, query, raw, ex.requestHeaders) }
        } catch (e: Err) {
            Raw(e.status, json(mapOf("error" to e.code)), "application/json")
        } catch (e: Exception) {
            e.printStackTrace()
            Raw(500, json(mapOf("error" to "server_error")), "application/json")
        }
        ex.responseHeaders.set("Content-Type", result.type)
        ex.sendResponseHeaders(result.status, if (result.bytes.isEmpty()) -1 else result.bytes.size.toLong())
        ex.responseBody.use { it.write(result.bytes) }
    }

    private fun decode(s: String) = try { URLDecoder.decode(s, "UTF-8") } catch (e: Exception) { s }
    fun json(v: Any?): ByteArray = gson.toJson(v).toByteArray()

    private fun dispatch(method: String, path: List<String>, query: Map<String, String>, raw: ByteArray, headers: Headers): Raw {
        val st = state
        if (path[0] == "img" && method == "GET" && path.size == 3) {
            val bytes = st.file(path[2]) ?: throw Err(404, "not_found")
            return Raw(200, bytes, mime(bytes))
        }
        if (path[0] == "upload-host" && method == "POST") return s3Upload(raw, headers.getFirst("Content-Type").orEmpty())
        if (headers.getFirst("API-VERSION") == null) throw Err(400, "missing_api_version")
        val body = if (raw.isEmpty()) JsonObject() else JsonParser.parseString(String(raw)).let {
            if (it.isJsonObject) it.asJsonObject else throw Err(400, "bad_request")
        }
        val session = query["session_token"]?.let { tok ->
            val s = st.sessions.find { it.token == tok } ?: throw Err(403, "invalid_session")
            st.user(s.user) ?: throw Err(403, "invalid_session")
        }
        val context = query["context_id"]?.toLongOrNull()
        if (session != null && context != null && context != session.id) throw Err(403, "context_mismatch")
        val call = Call(query, body, session, session ?: st.user(context))
        val route = routes.find { it.match(method, path, call.params) } ?: throw Err(404, "not_found")
        return Raw(200, json(route.handler(call) ?: mapOf<String, Any>()), "application/json")
    }

    private fun mime(b: ByteArray) = when {
        b.size > 3 && b[0] == 0x89.toByte() && b[1] == 'P'.code.toByte() -> "image/png"
        b.size > 2 && b[0] == 0xFF.toByte() && b[1] == 0xD8.toByte() -> "image/jpeg"
        else -> "application/octet-stream"
    }

    // The S3-style form POST of the upload host: checks the policy and signature handed out by /upload/policy.
    private fun s3Upload(raw: ByteArray, type: String): Raw {
        val boundary = "--" + type.substringAfter("boundary=", "").trim('"')
        val parts = String(raw, Charsets.ISO_8859_1).split(boundary).drop(1).filter { !it.startsWith("--") }.associate { part ->
            val head = part.substringBefore("\r\n\r\n")
            Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty() to
                    part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        fun f(k: String) = parts[k]?.let { String(it) }
        val key = f("key").orEmpty()
        val policy = state.policies.find { it.policy == f("policy") && it.signature == f("signature") }
        val error = when {
            boundary == "--" || parts["file"] == null || parts["file"]!!.isEmpty() -> "InvalidArgument"
            // Amazon S3 accepts object keys that contain '/', but this stub rejects them with
            // AccessDenied. It also only checks that the policy and signature match a pair it
            // handed out, whereas S3 decodes the policy and enforces its expiration and
            // conditions.
            f("AWSAccessKeyId") != accessKey || policy == null || !key.startsWith(policy.key + "_") || key.contains('/') -> "AccessDenied"
            else -> null
        }
        if (error != null) return Raw(if (error == "AccessDenied") 403 else 400, "<Error><Code>$error</Code></Error>".toByteArray(), "application/xml")
        state.files[key] = parts["file"]!!
        state.uploads[key] = policy!!.user
        // In Amazon S3, only the values 200, 201 and 204 for success_action_status take effect:
        // 201 returns an XML document, and any other or missing value gives an empty 204. This
        // stub answers with whatever integer it is sent and always sends an empty body.
        return Raw(f("success_action_status")?.toIntOrNull() ?: 204, ByteArray(0), "text/plain")
    }

    const val accessKey = "STUBACCESSKEY"
}

fun main(args: Array<String>) {
    val url = StubBackend.start(args.getOrNull(0)?.toInt() ?: 8080)
    println("Stub backend at $url (-Dyoupic.backend=$url -Dyoupic.upload=${StubBackend.uploadHost})")
}
