/*
 * Stand-in for the music and lyrics servers, which can't be had here: one small HTTP server on this
 * machine (127.0.0.1:8090, where the app's base URL settings point by default).
 * GET /stream/{id}.mp3 serves a silent MP3 (MPEG-1 Layer III, 48 kHz, 32 kbps, mono) as long as the
 * catalog's song, honouring Range; GET /api/lyrics?title=&artist=&duration= answers the entry of
 * stubs/lyrics.json with that title and artist, or 404.
 */
package stubs

import com.britera.music.network.MusicRepository
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

object StubServer {
    private const val FRAME_BYTES = 96 // 144 * 32000 / 48000, 24 ms of sound each
    private var server: HttpServer? = null

    @Synchronized
    fun start() {
        if (server != null) return
        val lyrics = JSONArray(File("stubs/lyrics.json").readText())
        server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", 8090), 0)
        } catch (e: BindException) {
            return // the copy of this class in Robolectric's class loader already serves
        }.apply {
            createContext("/stream/") { exchange -> exchange.use { stream(it) } }
            createContext("/api/lyrics") { exchange ->
                exchange.use {
                    val query = it.requestURI.rawQuery.split("&").associate { pair ->
                        pair.substringBefore("=") to URLDecoder.decode(pair.substringAfter("="), "UTF-8")
                    }
                    val entry = (0 until lyrics.length()).map(lyrics::getJSONObject).firstOrNull { e ->
                        e.getString("title").equals(query["title"], true) &&
                            e.getString("artist").equals(query["artist"], true)
                    }
                    if (entry == null) return@use it.sendResponseHeaders(404, -1)
                    val body = entry.toString().toByteArray()
                    it.responseHeaders.add("Content-Type", "application/json")
                    it.sendResponseHeaders(200, body.size.toLong())
                    it.responseBody.write(body)
                }
            }
            executor = Executors.newCachedThreadPool() // a player may hold one stream open while asking for another
            start()
        }
    }

    private fun stream(exchange: HttpExchange) {
        val id = exchange.requestURI.path.removePrefix("/stream/").removeSuffix(".mp3")
        val song = MusicRepository.getCuratedTrendingSongs().firstOrNull { it.id == id }
            ?: return exchange.sendResponseHeaders(404, -1)
        val mp3 = ByteArray((song.durationSeconds * 1000 / 24).toInt() * FRAME_BYTES)
        for (i in mp3.indices step FRAME_BYTES) {
            mp3[i] = 0xFF.toByte(); mp3[i + 1] = 0xFB.toByte(); mp3[i + 2] = 0x14; mp3[i + 3] = 0xC0.toByte()
        }
        val range = exchange.requestHeaders.getFirst("Range")?.let { Regex("""bytes=(\d+)-(\d*)""").find(it) }
        val from = range?.groupValues?.get(1)?.toInt() ?: 0
        val to = minOf(range?.groupValues?.get(2)?.toIntOrNull() ?: mp3.size, mp3.size - 1)
        exchange.responseHeaders.add("Content-Type", "audio/mpeg")
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $from-$to/${mp3.size}")
        exchange.sendResponseHeaders(if (range != null) 206 else 200, (to - from + 1).toLong())
        exchange.responseBody.write(mp3, from, to - from + 1)
    }
}
