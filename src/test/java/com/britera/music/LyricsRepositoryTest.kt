/*
 * Calls LyricsRepository.fetchLyrics directly against the local lyrics endpoint and checks how
 * each answer becomes a Lyrics value. Synced lyrics turn into timed lines, plain-only lyrics keep
 * their text with no lines, and a missing entry or an unreachable server gives null rather than an
 * exception.
 */
package com.britera.music

import com.britera.music.model.LyricLine
import com.britera.music.network.LyricsRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import stubs.StubServer

class LyricsRepositoryTest {
    /**
     * Runs for each test instance; StubServer.start returns at once if a server is already
     * running.
     */
    init {
        StubServer.start()
    }

    /**
     * fetchLyrics suspends, so runBlocking lets each plain test call it synchronously.
     */
    private fun fetch(title: String, artist: String) = runBlocking { LyricsRepository.fetchLyrics(title, artist, 200) }

    @Test
    fun syncedLyricsBecomeLinesInMilliseconds() {
        // A lower-case title still finds the entry, because the server compares title and artist
        // ignoring case.
        val lyrics = fetch("neon skyline", "Luna Vale")!!
        assertEquals(LyricLine(500, "Lights come up over the bay"), lyrics.lines[0])
        assertEquals(listOf(500L, 4200, 8750, 13100), lyrics.lines.map { it.timestampMs })
        assertEquals(true to true, lyrics.isSynced to lyrics.plainLyrics!!.startsWith("Lights"))
    }

    @Test
    fun plainOnlyNoneAndServerDown() {
        // A plain-only entry yields no timed lines, but its text is still returned in plainLyrics.
        val plain = fetch("Ocean Eyes Again", "Mira Sol")!!
        assertFalse(plain.isSynced)
        assertEquals(0 to "Salt in the air", plain.lines.size to plain.plainLyrics!!.lineSequence().first().take(15))
        assertNull(fetch("Paper Planes", "Juno Park"))
        // Port 1 refuses the connection, and the finally block restores the default URL for later
        // tests.
        System.setProperty("britera.lyrics.url", "http://127.0.0.1:1")
        try {
            assertNull(fetch("Neon Skyline", "Luna Vale"))
        } finally {
            System.clearProperty("britera.lyrics.url")
        }
    }
}
