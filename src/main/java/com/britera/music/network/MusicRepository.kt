/*
 * Serves a fixed catalog built in code; only the cover and stream URLs depend on the server base
 * URL. Every call builds fresh Song and Playlist objects, so nothing here remembers likes or other
 * changes.
 */
package com.britera.music.network

import com.britera.music.model.Playlist
import com.britera.music.model.Song

/**
 * The curated catalog. Streams live on the music server, whose base URL is the system property
 * "britera.music.url".
 */
object MusicRepository {
    private val baseUrl: String get() = System.getProperty("britera.music.url", "http://127.0.0.1:8090")

    /**
     * Paths come from the id, e.g. "s1" gives /covers/s1.jpg and /stream/s1.mp3 under the base
     * URL.
     */
    private fun song(id: String, title: String, artist: String, album: String, seconds: Long) =
        Song(id, title, artist, album, "$baseUrl/covers/$id.jpg", "$baseUrl/stream/$id.mp3", seconds)

    fun getCuratedTrendingSongs(): List<Song> = listOf(
        song("s1", "Neon Skyline", "Luna Vale", "City Lights", 214),
        song("s2", "Midnight Drive", "The Static Hearts", "Open Road", 187),
        song("s3", "Ocean Eyes Again", "Mira Sol", "Tides", 242),
        song("s4", "Paper Planes", "Juno Park", "Flight Mode", 176),
        song("s5", "Golden Hour", "Luna Vale", "City Lights", 229),
        song("s6", "Electric Dreams", "Nova Pulse", "Synthwave Nights", 201)
    )

    /**
     * Songs are picked by index into the trending list, so reordering that list changes these
     * playlists: p1 holds s2, s6, s1 and p2 holds s3, s4, s5.
     */
    fun getCuratedPlaylists(): List<Playlist> {
        val songs = getCuratedTrendingSongs()
        return listOf(
            Playlist("p1", "Night Drive", "Synths for the open road", coverUrl = "$baseUrl/covers/p1.jpg",
                songs = listOf(songs[1], songs[5], songs[0])),
            Playlist("p2", "Chill Vibes", "Slow down and breathe", coverUrl = "$baseUrl/covers/p2.jpg",
                songs = listOf(songs[2], songs[3], songs[4]))
        )
    }
}
