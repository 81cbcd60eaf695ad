// Stand-in for the market backend and the weather API (neither can be had here); serves every path
// of service/ApiService.kt from stubs/data/market.json.
// Ads are kept with plain image file names; they become http://127.0.0.1:<port>/media/<name> URLs
// only when an answer is written. Uploaded files go to a temp dir and are served at /media/ too.
package stubs.market

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.file.Files
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MarketServer {
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val data: JsonObject = MarketServer::class.java.getResourceAsStream("/stubs/market.json")
        .let { it ?: error("/stubs/market.json is not on the classpath") }
        .reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
    private val categories: List<JsonObject> = data.getAsJsonArray("categories").map { it.asJsonObject }
    private val types: List<JsonObject> = data.getAsJsonArray("types").map { it.asJsonObject }
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: error("MarketServer is not started")
    val apiUrl: String get() = "http://127.0.0.1:$port/api/"
    val weatherUrl: String get() = "http://127.0.0.1:$port/weather/v1/"
    @Volatile var version: Int? = data.get("version").asInt
    val ads: MutableList<JsonObject> = Collections.synchronizedList(ArrayList())
    val fcm: MutableMap<String, JsonObject> = Collections.synchronizedMap(LinkedHashMap())
    val uploads: File = Files.createTempDirectory("market-uploads").toFile().apply { deleteOnExit() }

    init {
        // data ads name their category and type by id and list gallery file names; store them in the app's shape
        for (e in data.getAsJsonArray("ads")) {
            val ad = e.asJsonObject.deepCopy()
            ad.add("category", category(ad.get("category").asInt)!!.deepCopy())
            ad.add("type", types.first { it.get("id").asInt == ad.get("type").asInt }.deepCopy())
            ad.add("galleries", JsonArray().apply { ad.getAsJsonArray("galleries").forEach { add(gallery(it.asString)) } })
            ads.add(ad)
        }
    }

    fun start(): MarketServer {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val ex = Executors.newFixedThreadPool(4) { r -> Thread(r, "market-server").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = ex
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
    }

    private class Reply(val code: Int, val body: JsonElement)

    private fun detail(code: Int, text: String) = Reply(code, JsonObject().apply { addProperty("detail", text) })
    private fun notFound() = detail(404, "Not found.")
    private fun category(id: Int?) = categories.firstOrNull { it.get("id").asInt == id }
    private fun gallery(name: String) = JsonObject().apply { addProperty("image", name) }
    private fun media(name: String) = "http://127.0.0.1:$port/media/$name"

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.rawPath
            if (path.startsWith("/media/")) return serveMedia(ex, decode(path.removePrefix("/media/")))
            val reply = when {
                path.startsWith("/api/") -> api(ex, path.removePrefix("/api/"))
                path.startsWith("/weather/v1/") -> weather(ex, path.removePrefix("/weather/v1/"))
                else -> notFound()
            }
            sendJson(ex, reply)
        } catch (t: Throwable) {
            System.err.println("MarketServer: ${ex.requestMethod} ${ex.requestURI} failed: $t")
            runCatching { sendJson(ex, detail(500, "Server error.")) }
        } finally {
            ex.close()
        }
    }

    private fun sendJson(ex: HttpExchange, r: Reply) =
        send(ex, r.code, gson.toJson(r.body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun serveMedia(ex: HttpExchange, name: String) {
        val bytes = if (name.isEmpty() || name.contains('/') || name.contains('\\') || name.startsWith(".")) null
        else MarketServer::class.java.getResourceAsStream("/stubs/images/$name")?.use { it.readBytes() }
            ?: File(uploads, name).takeIf { it.isFile }?.readBytes()
        if (bytes == null || ex.requestMethod != "GET") {
            sendJson(ex, notFound())
        } else {
            val type = if (name.endsWith(".png", true)) "image/png"
            else URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
            send(ex, 200, bytes, type)
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            val v = if (it.contains('=')) it.substringAfter('=') else ""
            decode(k) to decode(v)
        }

    private fun decode(s: String) = runCatching { URLDecoder.decode(s, "UTF-8") }.getOrDefault(s)

    private fun api(ex: HttpExchange, path: String): Reply {
        val seg = path.split('/').dropLastWhile { it.isEmpty() }
        val m = ex.requestMethod
        if (m == "POST" && seg == listOf("create", "ads")) return createAd(ex)
        if (m == "PUT" && seg == listOf("create", "fcm")) return createFcm(ex)
        if (m != "GET") return notFound()
        val page = query(ex)["page"]
        fun byCategory(id: String, list: List<JsonObject>) =
            id.toIntOrNull()?.let { c -> list.filter { it.getAsJsonObject("category").get("id").asInt == c } }
        fun matching(s: String, list: List<JsonObject>): List<JsonObject> {
            val term = decode(s).lowercase()
            return list.filter { it.get("title").asString.lowercase().contains(term) || it.get("text").asString.lowercase().contains(term) }
        }
        fun sorted(order: String, list: List<JsonObject>?) = when (order) {
            "asc" -> list?.sortedBy { it.get("price").asDouble }
            "desc" -> list?.sortedByDescending { it.get("price").asDouble }
            else -> null
        }
        val active = synchronized(ads) { ads.filter { it.get("is_active").asBoolean } }
        val list: List<JsonObject>? = when {
            seg == listOf("ads") -> active
            seg.size == 4 && seg.take(3) == listOf("ads", "by", "category") -> byCategory(seg[3], active)
            seg.size == 4 && seg.take(3) == listOf("ads", "search", "all") -> matching(seg[3], active)
            seg.size == 6 && seg.take(4) == listOf("ads", "search", "by", "category") ->
                byCategory(seg[4], active)?.let { matching(seg[5], it) }
            seg.size == 6 && seg.take(5) == listOf("ads", "sort", "by", "price", "all") -> sorted(seg[5], active)
            seg.size == 7 && seg.take(5) == listOf("ads", "sort", "by", "price", "category") ->
                sorted(seg[6], byCategory(seg[5], active))
            else -> return single(seg)
        }
        return if (list == null) notFound() else paged(list, ex.requestURI.rawPath, page)
    }

    private fun single(seg: List<String>): Reply = when {
        seg == listOf("categories") -> Reply(200, JsonArray().apply { categories.forEach { add(withUrls(it)) } })
        seg.size == 3 && seg[0] == "ads" && seg[1] == "detail" -> {
            val id = seg[2].toIntOrNull()
            synchronized(ads) {
                val ad = ads.firstOrNull { it.get("id").asInt == id && it.get("is_active").asBoolean }
                ad?.addProperty("views_count", ad.get("views_count").asInt + 1)
                ad?.let { Reply(200, withUrls(it)) }
            } ?: notFound()
        }
        seg == listOf("information") -> Reply(200, data.get("information"))
        seg == listOf("advertise", "with_us") -> Reply(200, data.get("advertise"))
        seg == listOf("whats_app_number") -> Reply(200, data.get("whats_app"))
        seg == listOf("currency_rates") -> Reply(200, data.get("currency_rates"))
        seg == listOf("namaz_times") -> namaz()
        seg == listOf("version") -> version?.let { v ->
            Reply(200, JsonObject().apply { addProperty("id", 1); addProperty("version_android", v) })
        } ?: detail(500, "Version is not available.")
        else -> notFound()
    }

    private fun paged(list: List<JsonObject>, rawPath: String, pageParam: String?): Reply {
        val size = 5
        val pages = maxOf(1, (list.size + size - 1) / size)
        val page = if (pageParam == null) 1 else pageParam.toIntOrNull()
        if (page == null || page < 1 || page > pages) return detail(404, "Invalid page.")
        val base = "http://127.0.0.1:$port$rawPath?page="
        return Reply(200, JsonObject().apply {
            addProperty("count", list.size)
            addProperty("next", if (page < pages) base + (page + 1) else null)
            addProperty("previous", if (page > 1) base + (page - 1) else null)
            add("results", JsonArray().apply { list.drop((page - 1) * size).take(size).forEach { add(withUrls(it)) } })
        })
    }

    /** A copy of a stored ad or category with every image file name turned into a media URL. */
    private fun withUrls(o: JsonObject): JsonObject {
        val c = o.deepCopy()
        if (c.has("image") && !c.get("image").isJsonNull) c.addProperty("image", media(c.get("image").asString))
        if (c.has("category")) c.add("category", withUrls(c.getAsJsonObject("category")))
        if (c.has("galleries")) c.add("galleries", JsonArray().apply { c.getAsJsonArray("galleries").forEach { add(withUrls(it.asJsonObject)) } })
        return c
    }

    private fun namaz(): Reply {
        val n = data.getAsJsonObject("namaz")
        val today = LocalDate.now()
        val now = LocalTime.now()
        val times = n.getAsJsonArray("times").map { it.asJsonObject }
        val parsed = times.map { LocalTime.parse(it.get("time").asString) }
        val current = parsed.filter { !it.isAfter(now) }.maxOrNull() ?: parsed.maxOrNull()
        val index = parsed.indexOf(current)
        return Reply(200, JsonObject().apply {
            add("title", n.get("title"))
            addProperty("date", today.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
            addProperty("day", n.getAsJsonArray("weekdays")[today.dayOfWeek.value - 1].asString)
            add("times", JsonArray().apply {
                times.forEachIndexed { i, t ->
                    add(JsonObject().apply { add("time", t.get("time")); add("name", t.get("name")); addProperty("active", i == index) })
                }
            })
        })
    }

    private fun createFcm(ex: HttpExchange): Reply {
        val body = runCatching { gson.fromJson(ex.requestBody.reader(Charsets.UTF_8).readText(), JsonElement::class.java) }.getOrNull()
        if (body == null || !body.isJsonObject) return detail(400, "A JSON object is required.")
        val id = body.asJsonObject.get("registration_id")
        if (id == null || !id.isJsonPrimitive || id.asString.isBlank()) return detail(400, "registration_id is required.")
        fcm[id.asString] = body.asJsonObject
        return Reply(201, body)
    }

    private class Part(val name: String, val filename: String?, val bytes: ByteArray) {
        val text get() = String(bytes, Charsets.UTF_8)
        val isFile get() = !filename.isNullOrEmpty()
    }

    /** Splits a multipart/form-data body at its boundary; part bodies are kept byte for byte. */
    private fun multipart(contentType: String, body: ByteArray): List<Part> {
        val boundary = contentType.split(';').map { it.trim() }.firstOrNull { it.startsWith("boundary=", true) }
            ?.substringAfter('=')?.trim('"') ?: return emptyList()
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = ArrayList<Part>()
        var pos = indexOf(body, delimiter, 0)
        while (pos >= 0) {
            var start = pos + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            if (start + 1 < body.size && body[start] == '\r'.code.toByte() && body[start + 1] == '\n'.code.toByte()) start += 2
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            if (headerEnd < 0) break
            val next = indexOf(body, "\r\n".toByteArray() + delimiter, headerEnd + 4)
            if (next < 0) break
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("content-disposition:", true) } ?: ""
            fun param(key: String) = Regex("""(?:^|;)\s*$key="([^"]*)"""", RegexOption.IGNORE_CASE).find(disposition)?.groupValues?.get(1)
            param("name")?.let { parts.add(Part(it, param("filename"), body.copyOfRange(headerEnd + 4, next))) }
            pos = next + 2
        }
        return parts
    }

    private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..hay.size - needle.size) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    private fun keep(part: Part): String {
        val ext = part.filename!!.substringAfterLast('/').let { if (it.contains('.')) "." + it.substringAfterLast('.') else "" }
        val file = File(uploads, UUID.randomUUID().toString() + ext.filter { it.isLetterOrDigit() || it == '.' })
        file.writeBytes(part.bytes)
        file.deleteOnExit()
        return file.name
    }

    private fun createAd(ex: HttpExchange): Reply {
        val parts = multipart(ex.requestHeaders.getFirst("Content-Type") ?: "", ex.requestBody.readBytes())
        fun field(name: String) = parts.firstOrNull { it.name == name && !it.isFile }?.text?.trim() ?: ""
        for (name in listOf("text", "category", "phone_1")) if (field(name).isEmpty()) return detail(400, "$name is required.")
        val category = category(field("category").toIntOrNull()) ?: return detail(400, "Unknown category.")
        val price: Number = field("price").let { p ->
            p.toLongOrNull() ?: p.toDoubleOrNull()?.takeIf { it.isFinite() } ?: 0
        }
        val image = parts.firstOrNull { it.name == "image" && it.isFile }?.let { keep(it) }
        val galleries = parts.filter { it.name == "galleries" && it.isFile }.map { keep(it) }
        val ad = JsonObject()
        synchronized(ads) {
            ad.addProperty("id", (ads.maxOfOrNull { it.get("id").asInt } ?: 0) + 1)
            ad.addProperty("title", field("text"))
            ad.addProperty("text", field("text"))
            ad.add("price", JsonPrimitive(price))
            ad.addProperty("currency", field("currency").ifEmpty { "som" })
            ad.add("category", category.deepCopy())
            ad.addProperty("create_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")))
            ad.addProperty("is_active", false)
            ad.addProperty("is_top", false)
            ad.addProperty("image", image)
            ad.addProperty("owner_name", "")
            ad.addProperty("phone_1", field("phone_1"))
            ad.addProperty("phone_2", field("phone_2").ifEmpty { null })
            ad.addProperty("phone_whats_app", field("phone_whats_app").ifEmpty { null })
            ad.add("type", types.first().deepCopy())
            ad.add("galleries", JsonArray().apply { galleries.forEach { add(gallery(it)) } })
            ad.addProperty("views_count", 0)
            ads.add(ad)
        }
        return Reply(201, withUrls(ad))
    }

    private fun weather(ex: HttpExchange, path: String): Reply {
        if (ex.requestMethod != "GET" || path != "forecast.json") return notFound()
        val q = query(ex)
        fun error(code: Int, message: String) =
            Reply(code, JsonObject().apply { add("error", JsonObject().apply { addProperty("message", message) }) })
        // Any non-empty key is accepted here; the real forecast service answers 401 for a key it
        // does not know, and its error objects carry a numeric code beside the message.
        if (q["key"].isNullOrEmpty()) return error(401, "API key is invalid.")
        if (q["q"].isNullOrBlank()) return error(400, "Parameter q is missing.")
        val all = data.getAsJsonArray("forecast")
        val days = (q["days"]?.trim()?.toIntOrNull() ?: 1).coerceIn(1, all.size())
        val today = LocalDate.now()
        val list = JsonArray()
        for (i in 0 until days) {
            val d = all[i].asJsonObject
            val condition = d.getAsJsonObject("condition")
            list.add(JsonObject().apply {
                addProperty("date", today.plusDays(i.toLong()).toString())
                add("day", JsonObject().apply {
                    add("maxtemp_c", d.get("maxtemp_c"))
                    add("mintemp_c", d.get("mintemp_c"))
                    add("condition", JsonObject().apply {
                        add("text", condition.get("text"))
                        addProperty("icon", "//127.0.0.1:$port/media/${condition.get("icon").asString}")
                    })
                })
            })
        }
        // Only forecast is sent; the real forecast.json answer also holds location and current
        // objects.
        return Reply(200, JsonObject().apply { add("forecast", JsonObject().apply { add("forecastday", list) }) })
    }
}
