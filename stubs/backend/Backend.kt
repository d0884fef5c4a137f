/*
 * Stand-in for the app's own backend (every endpoint of network/ApiInterface.kt, called through
 * RetrofitApiClient at BuildConfig.API_BASE_URL) and for the LiveHealth lab-order service
 * (getAllTestsAndProfiles, LHRegisterBillAPI, called through LiveHealthApiClient at
 * BuildConfig.LAB_BASE_URL). Neither real server can be had, so this small server answers on
 * 127.0.0.1 with state kept in memory and seeded from stubs/backend/seed.json.
 * Tests call Backend.start() once per JVM and Backend.reset() to go back to the seed; the start
 * command runs main().
 */
package stub.backend

import com.google.firebase.database.FirebaseDatabase
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object Backend {
    /** Header names the app's RetrofitApiClient sends App.authToken and App.apiKey under. */
    const val AUTH_TOKEN_HEADER = "Authorization"
    const val API_KEY_HEADER = "api-key"

    private var server: HttpServer? = null
    private val routes = Routes.all()

    @Volatile
    lateinit var store: Store
        private set

    val port: Int get() = server?.address?.port ?: -1

    /** Starts the server once per JVM; later calls return the port already bound. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = System.getProperty("backend.port", "8089").toInt()): Int {
        server?.let { return it.address.port }
        reset()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        http.start()
        server = http
        return http.address.port
    }

    /** Drops everything created since the start and reloads the seed; writes the seed doctors' chat users (the clinic's side). */
    @JvmStatic
    @Synchronized
    fun reset() {
        store = Store(loadSeed())
        store.seed.objects("doctors").filter { it.has("firebase_id") }.forEach { doctor ->
            FirebaseDatabase.getInstance().reference.child("users").child(doctor.str("firebase_id")!!).setValue(mapOf("id" to doctor.str("id"),
                "role" to "doctor", "api" to "production", "userName" to doctor.str("name"), "phone" to doctor.str("mobile"),
                "status" to doctor.str("chat_status"), "imagePath" to doctor.str("profile_image")))
        }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        val bound = start()
        println("Backend stand-in listening on http://127.0.0.1:$bound/")
        Thread.currentThread().join()
    }

    private fun loadSeed(): JsonObject {
        val path = System.getProperty("backend.seed") ?: "stubs/backend/seed.json"
        return JsonParser.parseString(File(path).readText()).asJsonObject
    }

    private fun handle(exchange: HttpExchange) {
        val response = try {
            val request = readRequest(exchange)
            val (route, params) = routes.asSequence()
                .mapNotNull { route -> route.match(request.method, request.segments)?.let { route to it } }
                .firstOrNull() ?: throw HttpError(404, "No such endpoint: ${request.method} ${request.path}")
            request.params = params
            val current = store
            synchronized(current) {
                when (route.auth) {
                    Auth.USER -> request.user = current.userFor(request.header(AUTH_TOKEN_HEADER), request.header(API_KEY_HEADER))
                        ?: throw HttpError(401, "You are not signed in or your session has expired")
                    Auth.NONE -> {}
                }
                route.handler(current, request)
            }
        } catch (error: HttpError) {
            Reply(error.status, obj("message" to error.message, "code" to error.status))
        } catch (error: Exception) {
            error.printStackTrace()
            Reply(500, obj("message" to (error.message ?: error.toString())))
        }
        val bytes = response.bytes ?: gson.toJson(response.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", response.contentType)
        exchange.sendResponseHeaders(response.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun readRequest(exchange: HttpExchange): Request {
        val uri = exchange.requestURI
        // "/LHRegisterBillAPI/{token}/" keeps a trailing slash: segments are taken decoded, empty ones dropped.
        val segments = (uri.rawPath ?: "").split("/").map { decode(it) }.filter { it.isNotEmpty() }
        val query = LinkedHashMap<String, String>()
        uri.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach { part ->
            val key = decode(part.substringBefore("="))
            // '+' is kept as '+': the clinic date arrives pre-encoded with a raw "+0530" offset.
            query[key] = decode(part.substringAfter("=", "").replace("+", "%2B"))
        }
        val text = exchange.requestBody.use { String(it.readBytes(), Charsets.UTF_8) }
        val contentType = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val body = when {
            text.isBlank() -> JsonObject()
            contentType.startsWith("application/x-www-form-urlencoded") -> JsonObject().also { form ->
                text.split("&").filter { it.isNotEmpty() }.forEach {
                    form.addProperty(decode(it.substringBefore("=")), decode(it.substringAfter("=", "")))
                }
            }
            else -> JsonParser.parseString(text).let { if (it.isJsonObject) it.asJsonObject else obj("items" to it) }
        }
        return Request(exchange.requestMethod.uppercase(), "/" + segments.joinToString("/"), segments, query, body,
            exchange.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.firstOrNull() ?: "" })
    }

    private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")
}

enum class Auth { NONE, USER }

class HttpError(val status: Int, message: String) : RuntimeException(message)

class Reply(val status: Int, val body: JsonElement, val bytes: ByteArray? = null, val contentType: String = "application/json; charset=utf-8")

class Request(
    val method: String,
    val path: String,
    val segments: List<String>,
    val query: Map<String, String>,
    val body: JsonObject,
    private val headers: Map<String, String>,
) {
    var params: Map<String, String> = emptyMap()
    var user: JsonObject? = null

    fun header(name: String): String? = headers[name.lowercase()]
    fun param(name: String): String = params[name] ?: throw HttpError(400, "Missing path value $name")
    fun query(name: String): String? = query[name]?.takeIf { it.isNotEmpty() }
    fun me(): JsonObject = user ?: throw HttpError(401, "Not signed in")
}

class Route(val method: String, template: String, val auth: Auth, val handler: (Store, Request) -> Reply) {
    private val parts = template.split("/").filter { it.isNotEmpty() }

    fun match(method: String, segments: List<String>): Map<String, String>? {
        if (method != this.method || segments.size != parts.size) return null
        val params = HashMap<String, String>()
        for (i in parts.indices) {
            val part = parts[i]
            if (part.startsWith("{")) params[part.trim('{', '}')] = segments[i]
            else if (part != segments[i]) return null
        }
        return params
    }
}

// ---- tiny JSON helper ----

val gson = GsonBuilder().serializeNulls().create()

fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject().also { o -> value.forEach { (k, v) -> o.add(k.toString(), json(v)) } }
    is Iterable<*> -> JsonArray().also { a -> value.forEach { a.add(json(it)) } }
    else -> JsonPrimitive(value.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().also { o -> pairs.forEach { (k, v) -> o.add(k, json(v)) } }

fun ok(vararg pairs: Pair<String, Any?>) = Reply(200, obj(*pairs))

fun ok(body: JsonElement) = Reply(200, body)

/** The first of the keys present as a non-null scalar, as text. */
fun JsonObject.str(vararg keys: String): String? = keys.firstNotNullOfOrNull { key ->
    get(key)?.takeIf { it.isJsonPrimitive }?.asString
}

fun JsonObject.long(vararg keys: String): Long? = str(*keys)?.trim()?.toDoubleOrNull()?.toLong()

fun JsonObject.bool(vararg keys: String): Boolean? = str(*keys)?.let { it == "true" || it == "1" }

fun JsonObject.objOf(vararg keys: String): JsonObject? = keys.firstNotNullOfOrNull { key ->
    get(key)?.takeIf { it.isJsonObject }?.asJsonObject
}

fun JsonObject.arrayOf(key: String): List<JsonElement> = get(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList() ?: emptyList()

fun JsonObject.objects(key: String): List<JsonObject> = arrayOf(key).filter { it.isJsonObject }.map { it.asJsonObject }

fun JsonObject.strings(key: String): List<String> = arrayOf(key).filter { it.isJsonPrimitive }.map { it.asString }

fun JsonObject.copy(): JsonObject = deepCopy()

fun JsonObject.put(key: String, value: Any?): JsonObject = apply { add(key, json(value)) }

/** Copies each given scalar or object from the source when present in it. */
fun JsonObject.merge(source: JsonObject, vararg keys: String): JsonObject = apply {
    keys.forEach { key -> source.get(key)?.takeIf { !it.isJsonNull }?.let { add(key, it.deepCopy()) } }
}
