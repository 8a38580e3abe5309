/*
 * Checks pure model logic without Android or a server: how the active lyric line is picked for a
 * position, and how playlist labels render counts and durations.
 */
package com.britera.music

import com.britera.music.model.LyricLine
import com.britera.music.model.Lyrics
import com.britera.music.network.MusicRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ModelsTest {
    @Test
    fun activeLyricLineIsTheLastOneStarted() {
        val lyrics = Lyrics(listOf(LyricLine(1000, "a"), LyricLine(5000, "b"), LyricLine(9000, "c")), isSynced = true)
        // Trace: 0 comes before the first line but still gives 0; 1000 gives 0; 5000 and 8999 give
        // 1; 60000, past the last line, gives 2.
        assertEquals(listOf(0, 0, 1, 1, 2), listOf(0L, 1000, 5000, 8999, 60000).map(lyrics::getActiveLineIndex))
        // Empty lyrics give -1.
        assertEquals(-1, Lyrics().getActiveLineIndex(5000))
    }

    @Test
    fun catalogAndPlaylistLabels() {
        val songs = MusicRepository.getCuratedTrendingSongs()
        assertTrue(songs.size >= 5)
        assertTrue(songs.all { it.streamUrl.startsWith("http://127.0.0.1:8090/stream/") })
        val playlist = MusicRepository.getCuratedPlaylists().first()
        assertEquals("${playlist.songs.size} songs", playlist.trackCountLabel)
        // 3725 s is 1 h 2 min 5 s, and the seconds are dropped; the count label is not made
        // singular.
        val long = playlist.copy(songs = listOf(songs[0].copy(durationSeconds = 3725)))
        assertEquals("1 songs" to "1h 2m", long.trackCountLabel to long.totalDurationLabel)
        // 659 s is 10 min 59 s, which shows as "10m", so minutes are cut off rather than rounded.
        assertEquals("10m", long.copy(songs = listOf(songs[0].copy(durationSeconds = 659))).totalDurationLabel)
    }
}
