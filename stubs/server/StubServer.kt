/*
 * Test stand-in for the wh55 warehouse server: HTTPS transport, the JSON envelope, sessions and
 * routing, plus the public download and label routes. This is NOT the real server; it keeps its
 * state in memory, built fresh from stubs/seed.json on every start(), for the Android app's tests.
 *
 * TLS material (made once, kept in stubs/; password "changeit", validity 20 years):
 *   keytool -genkeypair -alias wh55stub -keyalg RSA -keysize 2048 -validity 7300 \
 *     -dname "CN=localhost, OU=wh55 test stub, O=wh55 test stub, C=TH" \
 *     -ext "SAN=DNS:localhost,IP:127.0.0.1" -ext "EKU=serverAuth" -ext "KU=digitalSignature,keyEncipherment" \
 *     -storetype PKCS12 -keystore stubs/stub-keystore.p12 -storepass changeit -keypass changeit
 *   keytool -exportcert -rfc -alias wh55stub -keystore stubs/stub-keystore.p12 -storetype PKCS12 \
 *     -storepass changeit -file /tmp/stubdev/stub-cert.pem
 *   keytool -J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
 *     -importcert -noprompt -alias wh55stub -file /tmp/stubdev/stub-cert.pem \
 *     -storetype PKCS12 -keystore stubs/stub-truststore.p12 -storepass changeit
 *   (the two -J options leave the trusted certificate unencrypted, so the truststore also loads
 *   when no javax.net.ssl.trustStorePassword is given)
 * Clients trust it with -Djavax.net.ssl.trustStore=stubs/stub-truststore.p12
 * (-Djavax.net.ssl.trustStorePassword=changeit). The server reads stubs/stub-keystore.p12 relative
 * to the working directory, or the file named by -Dstub.keystore=..., falling back to
 * stub-keystore.p12 next to the seed file.
 *
 * Use: StubServer.start() (fresh state from the seed, free port) ... stub.baseUrl ... stub.stop().
 * Standalone: main [port=8443] [seed=stubs/seed.json] (or -Dstub.seed=...); -Dstub.log=true logs requests.
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

/** One request as the route handlers see it. */
class Ctx(val query: Map<String, String>, val body: JsonObject, val user: User?) {
    fun q(name: String): String = query[name] ?: ""
    fun qInt(name: String): Int = query[name]?.trim()?.toIntOrNull() ?: fail(422, "ไม่มีค่า $name หรือไม่ใช่ตัวเลข")
    fun bInt(name: String): Int = body[name].int() ?: fail(422, "ไม่มีค่า $name หรือไม่ใช่ตัวเลข")
    fun bStr(name: String): String? = body[name].str()
    fun bBool(name: String): Boolean = body[name].bool() == true
    val who: String? get() = user?.displayName
}

private class Route(val method: String, val public: Boolean = false, val fn: State.(Ctx) -> Reply)

private val ROUTES: Map<String, Route> = mapOf(
    // AuthApi
    "api-app-login" to Route("POST", public = true) { login(it) },
    "api-app-logout" to Route("POST") { Reply(JsonNull, "ออกจากระบบแล้ว") }, // the session is dropped in handle()
    // Wh55Api
    "api-receive-queue" to Route("GET") { receiveQueue(it) },
    "api-receive-document" to Route("GET") { receiveDocument(it) },
    "api-receive-detail" to Route("GET") { receiveDetail(it) },
    "api-receive-begin" to Route("POST") { receiveBegin(it) },
    "api-receive-find-line" to Route("GET") { findLine(it) },
    "api-receive-save-count" to Route("POST") { saveCount(it) },
    "api-receive-finish-count" to Route("POST") { finishCount(it) },
    "api-allocation-search" to Route("GET") { allocationSearch(it) },
    "api-allocation-save" to Route("POST") { allocationSave(it) },
    "api-allocation-remove" to Route("POST") { allocationRemove(it) },
    "api-receive-finalize" to Route("POST") { finalize(it) },
    "api-admin-review-accept" to Route("POST") { adminReviewAccept(it) }, // not used by the app
    // PalletApi
    "api-ks-trips" to Route("GET") { ksTrips(it) },
    "api-rl-create" to Route("POST") { rlCreate(it) },
    "api-rl-update" to Route("POST") { rlUpdate(it) },
    "api-rl-status" to Route("POST") { rlStatus(it) },
    "api-rr-create" to Route("POST") { rrCreate(it) },
    "api-rr-close" to Route("POST") { rrClose(it) },
    "api-rr-cancel" to Route("POST") { rrCancel(it) },
    "api-pallet-list" to Route("GET") { palletList(it) },
    "api-pallet-open" to Route("POST") { palletOpen(it) },
    "api-pallet-scan" to Route("POST") { palletScan(it) },
    "api-pallet-set-qty" to Route("POST") { palletSetQty(it) },
    "api-pallet-seal" to Route("POST") { palletSeal(it) },
    "api-pallet-cancel" to Route("POST") { palletCancel(it) },
    "api-pallet-get" to Route("GET") { palletGet(it) },
    "api-pallet-identify" to Route("GET") { palletIdentify(it) },
    "api-pallet-receive" to Route("POST") { palletReceive(it) },
    "api-pallet-locations" to Route("GET") { palletLocations(it) },
    "api-pallet-store" to Route("POST") { palletStore(it) },
    "api-pallet-zones" to Route("GET") { palletZones(it) },
    "api-pallet-zone-map" to Route("GET") { palletZoneMap(it) },
    "api-pallet-search" to Route("GET") { palletSearch(it) },
    "api-pallet-history" to Route("GET") { palletHistory(it) },
    // OutboundApi
    "api-outbound-overview" to Route("GET") { outboundOverview(it) },
    "api-outbound-start" to Route("POST") { outboundStart(it) },
    "api-outbound-get" to Route("GET") { outboundGet(it) },
    "api-outbound-scan" to Route("GET") { outboundScan(it) },
    "api-outbound-pick" to Route("POST") { outboundPick(it) },
    "api-outbound-complete" to Route("POST") { outboundComplete(it) },
    "api-outbound-cancel" to Route("POST") { outboundCancel(it) },
)

private fun State.login(c: Ctx): Reply {
    val username = c.bStr("username")?.trim().orEmpty()
    if (username.isEmpty()) fail(422, "กรอกชื่อผู้ใช้")
    val u = users.find { it.username.equals(username, true) }
    if (u == null || !u.password.matches(c.bStr("password").orEmpty())) fail(401, "ชื่อผู้ใช้ $username หรือรหัสผ่านไม่ถูกต้อง")
    val token = randomToken()
    sessions[token] = Session(token, u, c.bStr("device_name").orEmpty(), System.currentTimeMillis())
    return Reply(buildJsonObject {
        put("token", token); put("idle_hours", idleHours)
        put("user", buildJsonObject { put("id", u.id); put("username", u.username); put("display_name", u.displayName) })
    }, "สวัสดี ${u.displayName}")
}

class StubServer private constructor(
    private val server: HttpsServer,
    private val state: State,
    private val executor: ExecutorService,
) {
    val port: Int get() = server.address.port
    val baseUrl: String get() = "https://127.0.0.1:$port/"

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** Point the updater at [file] (null = no update). sha256 and size are read from the file per request. */
    fun setLatestApk(file: File?, version: String, title: String, note: String) = synchronized(state) {
        state.apk = file?.let { Apk((state.apk?.id ?: 0) + 1, it, version, title, note) }
    }

    /** Make every current token stale, so the next call with it gets 401 + requires_login. */
    fun expireAllSessions() = synchronized(state) { state.sessions.values.forEach { it.lastSeenMs = 0 } }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0, seedFile: File = File("stubs/seed.json")): StubServer {
            val state = State(Json.parseToJsonElement(seedFile.readText()).jsonObject, seedFile.absoluteFile.parentFile)
            val server = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64)
            server.httpsConfigurator = HttpsConfigurator(sslContext(seedFile))
            val executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "wh55-stub").apply { isDaemon = true } }
            server.executor = executor
            val stub = StubServer(server, state, executor)
            server.createContext("/") { ex -> stub.handle(ex) }
            server.start()
            return stub
        }

        private fun sslContext(seedFile: File): SSLContext {
            val named = System.getProperty("stub.keystore")
            var file = File(named ?: "stubs/stub-keystore.p12")
            if (!file.exists() && named == null) file = File(seedFile.absoluteFile.parentFile, "stub-keystore.p12")
            val password = (System.getProperty("stub.keystore.password") ?: "changeit").toCharArray()
            val ks = KeyStore.getInstance("PKCS12")
            file.inputStream().use { ks.load(it, password) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(ks, password)
            return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        }

        private val log = System.getProperty("stub.log") == "true"
    }

    // ---------------------------------------------------------------- request handling

    private fun handle(ex: HttpExchange) {
        try {
            ex.requestBody.use { input ->
                val bodyText = input.readBytes().toString(Charsets.UTF_8)
                val status = dispatch(ex, bodyText)
                if (log) System.err.println("[stub] ${ex.requestMethod} ${ex.requestURI} -> $status")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            runCatching { sendJson(ex, 500, envelopeError("เซิร์ฟเวอร์ทดสอบขัดข้อง: ${e.javaClass.simpleName}", emptyMap())) }
        } finally {
            ex.close()
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { kv ->
        val i = kv.indexOf('=')
        val k = if (i < 0) kv else kv.substring(0, i)
        val v = if (i < 0) "" else kv.substring(i + 1)
        URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
    }

    private fun dispatch(ex: HttpExchange, bodyText: String): Int {
        val path = ex.requestURI.path.orEmpty()
        if (path != "/" && !path.endsWith("/index.php", ignoreCase = true)) {
            return sendJson(ex, 404, envelopeError("ไม่พบ $path (ใช้ index.php?route=...)", emptyMap()))
        }
        val query = parseQuery(ex.requestURI.rawQuery)
        val name = query["route"].orEmpty()
        when (name) {
            "api-downloads" -> return sendJson(ex, 200, downloadsBody())
            "download-file" -> return sendApk(ex, query["id"]?.toIntOrNull())
            "pallet-print" -> {
                val html = synchronized(state) { state.palletPrintHtml(query["pallet_id"]?.toIntOrNull()) }
                    ?: return send(ex, 404, "text/html; charset=utf-8", "<!DOCTYPE html><p>ไม่พบพาเลส ${query["pallet_id"].orEmpty()}</p>".toByteArray())
                return send(ex, 200, "text/html; charset=utf-8", html.toByteArray())
            }
        }
        val route = ROUTES[name] ?: return sendJson(ex, 404, envelopeError("ไม่รู้จัก route ${name.ifEmpty { "(ว่าง)" }}", emptyMap()))
        if (!ex.requestMethod.equals(route.method, true)) {
            return sendJson(ex, 405, envelopeError("route $name ต้องใช้ ${route.method}", emptyMap()))
        }
        return synchronized(state) {
            val user = if (route.public) null else {
                val session = liveSession(ex.requestHeaders.getFirst("X-App-Token"))
                    ?: return@synchronized sendJson(ex, 401, envelopeError("กรุณาเข้าสู่ระบบใหม่", mapOf("requires_login" to JsonPrimitive(true))))
                if (name == "api-app-logout") state.sessions.remove(session.token)
                session.user
            }
            val body: JsonObject = if (route.method == "POST" && bodyText.isNotBlank()) {
                (runCatching { Json.parseToJsonElement(bodyText) }.getOrNull() as? JsonObject)
                    ?: return@synchronized sendJson(ex, 400, envelopeError("ข้อมูลที่ส่งมาไม่ใช่ JSON object", emptyMap()))
            } else JsonObject(emptyMap())
            try {
                val reply = route.fn(state, Ctx(query, body, user))
                sendJson(ex, 200, buildJsonObject {
                    put("success", true)
                    reply.message?.let { put("message", it) }
                    if (reply.hasData) put("data", reply.data ?: JsonNull)
                    reply.extras.forEach { (k, v) -> put(k, v) }
                })
            } catch (e: ApiError) {
                sendJson(ex, e.status, envelopeError(e.message, e.flags))
            }
        }
    }

    private fun liveSession(token: String?): Session? {
        if (token.isNullOrBlank()) return null
        val s = state.sessions[token] ?: return null
        val now = System.currentTimeMillis()
        if (now - s.lastSeenMs > state.idleHours * 3_600_000L) {
            state.sessions.remove(token)
            return null
        }
        s.lastSeenMs = now
        return s
    }

    private fun envelopeError(message: String, flags: Map<String, JsonElement>) = buildJsonObject {
        put("success", false); put("message", message); flags.forEach { (k, v) -> put(k, v) }
    }

    private fun downloadsBody(): JsonObject {
        val apk = synchronized(state) { state.apk }?.takeIf { it.file.isFile }
        return buildJsonObject {
            put("success", true)
            put("data", JsonNull)
            if (apk != null) put("latest_apk", buildJsonObject {
                val md = MessageDigest.getInstance("SHA-256")
                apk.file.inputStream().use { input ->
                    val buf = ByteArray(64 * 1024)
                    while (true) { val n = input.read(buf); if (n < 0) break; md.update(buf, 0, n) }
                }
                put("id", apk.id)
                put("sha256", md.digest().joinToString("") { "%02x".format(it) })
                opt("title", apk.title); opt("version", apk.version); opt("note", apk.note)
                put("size_bytes", apk.file.length())
                put("created_at", Instant.ofEpochMilli(apk.file.lastModified()).atZone(BANGKOK).toLocalDateTime().format(TIME_FMT))
            })
        }
    }

    private fun sendApk(ex: HttpExchange, id: Int?): Int {
        val apk = synchronized(state) { state.apk }?.takeIf { it.file.isFile && it.id == id }
            ?: return sendJson(ex, 404, envelopeError("ไม่พบไฟล์ติดตั้ง id=${id ?: "(ว่าง)"}", emptyMap()))
        ex.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
        ex.responseHeaders.set("Content-Disposition", "attachment; filename=\"${apk.file.name}\"")
        ex.sendResponseHeaders(200, apk.file.length())
        ex.responseBody.use { out -> apk.file.inputStream().use { it.copyTo(out) } }
        return 200
    }

    private fun sendJson(ex: HttpExchange, status: Int, body: JsonObject): Int =
        send(ex, status, "application/json; charset=utf-8", body.toString().toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, status: Int, contentType: String, bytes: ByteArray): Int {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.responseHeaders.set("Cache-Control", "no-store")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
        return status
    }
}

/** Standalone: `main [port=8443] [seed=stubs/seed.json]`; prints the base URL and the seeded logins, then blocks. */
fun main(args: Array<String>) {
    if (System.getProperty("stub.log") == null) System.setProperty("stub.log", "true")
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8443
    val seed = File(args.getOrNull(1) ?: System.getProperty("stub.seed") ?: "stubs/seed.json")
    val stub = StubServer.start(port, seed)
    println("wh55 test stub (not the real server) at ${stub.baseUrl}")
    println("seed: ${seed.absolutePath}")
    Json.parseToJsonElement(seed.readText()).jsonObject["users"]?.let { users ->
        (users as kotlinx.serialization.json.JsonArray).forEach { u ->
            val o = u.jsonObject
            println("  login ${o["username"].str()} / ${o["password"].str()}" +
                (if (o["is_supervisor"].bool() == true) "  (supervisor, override PIN ${o["pin"].str()})" else ""))
        }
    }
    val latch = CountDownLatch(1)
    Runtime.getRuntime().addShutdownHook(Thread { stub.stop(); latch.countDown() })
    latch.await()
}
