// Stand-in for the app's backend (the server behind ELearningApi), which cannot be had here: a JDK
// HTTP server answering /api/ from an in-memory store and serving the small files it names under
// /files/. Tests start it in-process on a free port; main() runs it on a port given as a setting.
package com.evvirio.aungmyin.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class StubServer(private val requestedPort: Int = 0) {
    /** The app version `applications` reports as current; an older version_code gets the update apk. */
    var appVersion: String = System.getProperty("stub.appVersion") ?: "2.1.7"
    var log = false
    private val store = Store()
    private val api = Api(store) { appVersion }
    private val files = ConcurrentHashMap<String, ByteArray>()
    private var server: HttpServer? = null

    val port: Int get() = server?.address?.port ?: requestedPort
    val baseUrl: String get() = "http://127.0.0.1:$port/api/"

    fun start(): StubServer {
        server = HttpServer.create(InetSocketAddress(requestedPort), 0).apply {
            executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.let { it.stop(0); (it.executor as ExecutorService).shutdownNow() }
        server = null
    }

    /** Test hook: the account's subscription is approved (its pending orders too), as a paid bank transfer would. */
    fun markSubscribed(email: String) = synchronized(store) { store.subscribe(store.byEmail(email)) }

    /** Test hook: the account owns the course (its pending orders are approved). */
    fun markBought(email: String, courseId: Int) = synchronized(store) { store.buy(store.byEmail(email), courseId) }

    private fun handle(ex: HttpExchange) = try {
        val path = ex.requestURI.rawPath
        val host = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")
        val (code, type, bytes) = when {
            path.startsWith("/api/") -> api(ex, path.removePrefix("/api/"), host)
            path.startsWith("/files/") -> file(path.removePrefix("/files/"))?.let { Triple(200, it.first, it.second) }
                ?: Triple(404, "text/plain", "Not found".toByteArray())
            else -> Triple(404, "text/plain", "Not found".toByteArray())
        }
        if (log) println("${ex.requestMethod} $path -> $code")
        ex.responseHeaders.set("Content-Type", type)
        if (ex.requestMethod == "HEAD") ex.sendResponseHeaders(code, -1)
        else { ex.sendResponseHeaders(code, bytes.size.toLong()); ex.responseBody.write(bytes) }
    } catch (e: Exception) {
        e.printStackTrace()
        runCatching { ex.sendResponseHeaders(500, -1) }
    } finally {
        ex.close()
    }

    private fun api(ex: HttpExchange, path: String, host: String): Triple<Int, String, ByteArray> {
        val p = linkedMapOf<String, String>()
        form(ex.requestURI.rawQuery, p)
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        var json: JsonObject? = null
        if (raw.startsWith("{")) {
            json = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull()
                ?: return Triple(400, JSON, """{"error":"Malformed JSON"}""".toByteArray())
            json.entrySet().forEach { (k, v) -> if (v.isJsonPrimitive) p[k] = v.asString }
        } else form(raw, p)
        val (code, text) = api.call(ex.requestMethod, path, p, json, ex.requestHeaders.getFirst("Authorization"), "$host/api/$path")
        // Files are named relative to the server; the app gets them as absolute URLs of the host it called.
        return Triple(code, JSON, text.replace("\"/files/", "\"$host/files/").toByteArray())
    }

    private fun form(s: String?, into: MutableMap<String, String>) = s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    // ---- placeholder files, generated once each
    private fun file(p: String): Pair<String, ByteArray>? {
        val name = p.substringAfterLast('/')
        val id = name.substringBefore('.').toIntOrNull()
        fun cached(make: () -> ByteArray) = files.getOrPut(p, make)
        return when {
            p.startsWith("img/") || p.startsWith("cert/") -> "image/png" to cached { png(p, if (p.startsWith("cert/")) 600 else 160, if (p.startsWith("cert/")) 420 else 90) }
            p.startsWith("avatar/") -> "image/png" to (synchronized(store) { store.avatars[id] } ?: cached { png(p, 64, 64) })
            p.matches(Regex("video/\\d+/index.m3u8")) -> "application/vnd.apple.mpegurl" to
                "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\nseg.ts\n#EXT-X-ENDLIST\n".toByteArray()
            p.matches(Regex("video/\\d+/seg.ts")) -> "video/mp2t" to cached(::ts)
            p.startsWith("audio/") && id != null -> "audio/mpeg" to cached(::mp3)
            p.startsWith("pdf/") && id != null -> "application/pdf" to cached {
                pdf(runCatching { synchronized(store) { store.lecture(id).third.name } }.getOrDefault("Lecture $id"))
            }
            // Downloaded videos are stored with a 32-byte prefix that the app strips before playing.
            p.startsWith("download/") && id != null -> "video/mp4" to cached { ByteArray(32) + MP4 }
            p == "app/aungmyin.apk" -> "application/vnd.android.package-archive" to cached {
                ByteArrayOutputStream().also { o -> ZipOutputStream(o).use { z ->
                    z.putNextEntry(ZipEntry("README.txt")); z.write("Placeholder update served by the backend stand-in.".toByteArray())
                } }.toByteArray()
            }
            else -> null
        }
    }

    private companion object {
        const val JSON = "application/json; charset=utf-8"
        // ftyp box of an (empty) MP4 file
        val MP4 = byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0) + "isommp41".toByteArray()

        fun deflate(b: ByteArray) = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(b) } }.toByteArray()

        /** A solid-colour RGB PNG, its colour taken from [seed]. */
        fun png(seed: String, w: Int, h: Int): ByteArray {
            val c = seed.hashCode() or 0x404040
            val row = ByteArray(1 + 3 * w) { i -> if (i == 0) 0 else (c shr (8 * (2 - (i - 1) % 3))).toByte() }
            fun chunk(type: String, d: ByteArray) = ByteBuffer.allocate(12 + d.size).putInt(d.size).put(type.toByteArray()).put(d)
                .putInt(CRC32().apply { update(type.toByteArray()); update(d) }.value.toInt()).array()
            val ihdr = ByteBuffer.allocate(13).putInt(w).putInt(h).put(byteArrayOf(8, 2, 0, 0, 0)).array()
            return byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10) + chunk("IHDR", ihdr) +
                chunk("IDAT", deflate(ByteArray(row.size * h) { row[it % row.size] })) + chunk("IEND", ByteArray(0))
        }

        /** A one-page PDF showing [title] (non-ASCII letters dropped). */
        fun pdf(title: String): ByteArray {
            val text = "BT /F1 20 Tf 60 760 Td (${title.filter { it.code in 32..126 && it !in "()\\" }}) Tj ET"
            val objs = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
            val sb = StringBuilder("%PDF-1.4\n")
            val at = objs.mapIndexed { i, o -> sb.length.also { sb.append("${i + 1} 0 obj\n$o\nendobj\n") } }
            val xref = sb.length
            sb.append("xref\n0 ${objs.size + 1}\n0000000000 65535 f \n")
            at.forEach { sb.append("%010d 00000 n \n".format(it)) }
            sb.append("trailer\n<< /Size ${objs.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return sb.toString().toByteArray(Charsets.ISO_8859_1)
        }

        /** About a second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono). */
        fun mp3() = ByteArray(417 * 38) { i -> when (i % 417) { 0 -> -1; 1 -> -5; 2 -> -112; 3 -> -60; else -> 0 } }

        /** An MPEG transport stream of two packets: its programme tables (PAT; PMT naming one H.264 stream), CRCs included. */
        fun ts() = listOf("474000100000b00d0001c100000001f0002ab104b2", "475000100002b0120001c10000e100f0001be100f00015bd4d56")
            .map { h -> ByteArray(188) { i -> if (i < h.length / 2) h.substring(2 * i, 2 * i + 2).toInt(16).toByte() else -1 } }
            .reduce { a, b -> a + b }
    }
}

/**
 * Runs the stand-in until killed, on -Dstub.port, else STUB_PORT, else the first argument, else 8080;
 * -Dstub.appVersion sets the current app version (default 2.1.7).
 */
fun main(args: Array<String>) {
    val port = (System.getProperty("stub.port") ?: System.getenv("STUB_PORT") ?: args.firstOrNull())?.toIntOrNull() ?: 8080
    val server = StubServer(port).apply { log = true }.start()
    println("Backend stand-in serving ${server.baseUrl} (current app version ${server.appVersion})")
    Thread.currentThread().join()
}
