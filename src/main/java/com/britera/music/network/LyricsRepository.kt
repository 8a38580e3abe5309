/*
 * Fetches a track's lyrics over HTTP on the IO dispatcher and turns the JSON reply into a Lyrics
 * value. fetchLyrics builds a query from title, artist and duration and reads the body only on
 * status 200. It parses the syncedLyrics text line by line with lrcLine and otherwise falls back
 * to plainLyrics. Every failure along the way ends in null rather than an exception reaching the
 * caller.
 */
package com.britera.music.network

import com.britera.music.model.LyricLine
import com.britera.music.model.Lyrics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Asks the lyrics service, whose base URL is the system property "britera.lyrics.url", for a
 * track's synced (LRC) and plain lyrics.
 */
object LyricsRepository {
    /**
     * A getter, so the property is read again on every call and a changed value takes effect on
     * the next fetch.
     */
    private val baseUrl: String get() = System.getProperty("britera.lyrics.url", "http://127.0.0.1:8090")
    /**
     * Matches "[mm:ss]" or "[mm:ss.xx]" followed by text; lines whose bracketed fields are not
     * digits, such as metadata tags, do not match and are dropped.
     */
    private val lrcLine = Regex("""\[(\d+):(\d+(?:\.\d+)?)]\s*(.*)""")

    /** Null when the service has no lyrics for the track, answers badly or cannot be reached. */
    suspend fun fetchLyrics(title: String, artist: String, durationSeconds: Long): Lyrics? =
        withContext(Dispatchers.IO) {
            try {
                // Each value is URL-encoded, so spaces or ampersands in a title cannot break the
                // query.
                val query = "title=${URLEncoder.encode(title, "UTF-8")}" +
                    "&artist=${URLEncoder.encode(artist, "UTF-8")}&duration=$durationSeconds"
                val connection = URL("$baseUrl/api/lyrics?$query").openConnection() as HttpURLConnection
                if (connection.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                val plain = if (json.isNull("plainLyrics")) null else json.getString("plainLyrics")
                // A null or absent syncedLyrics becomes an empty string, which yields no lines.
                // Example: "[01:23.45] Hello" gives 1 × 60000 + round(23.45 × 1000) = 83450 ms.
                // Sorting keeps timestamps ascending whatever order the server sent.
                val lines = (if (json.isNull("syncedLyrics")) "" else json.getString("syncedLyrics"))
                    .lines()
                    .mapNotNull { lrcLine.matchEntire(it.trim())?.groupValues }
                    .map { (_, min, sec, text) ->
                        LyricLine(min.toLong() * 60_000 + Math.round(sec.toDouble() * 1000), text)
                    }
                    .sortedBy { it.timestampMs }
                when {
                    // Synced lines take priority, and the plain text is kept alongside them when
                    // present.
                    lines.isNotEmpty() -> Lyrics(lines, plain, isSynced = true)
                    plain != null -> Lyrics(plainLyrics = plain)
                    else -> null
                }
            } catch (e: Exception) {
                null
            }
        }
}
