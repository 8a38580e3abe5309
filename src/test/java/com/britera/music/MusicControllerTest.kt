/*
 * Runs the real MusicController and ExoPlayer under Robolectric against the local stream and
 * lyrics endpoints, polling state while advancing the main looper. It covers end-of-track moves by
 * repeat mode, dropping a late lyrics answer, transport controls, queue index upkeep, and likes
 * and history. The waitFor and releaseController helpers here are also used by AppTest, and every
 * test must release the singleton afterwards.
 */
package com.britera.music

import com.britera.music.model.RepeatMode
import com.britera.music.network.MusicRepository
import com.britera.music.player.MusicController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import com.sun.net.httpserver.HttpServer
import stubs.StubServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Runs the app's own controller and ExoPlayer against the stub server, idling the main looper. */
fun waitFor(what: () -> Boolean) {
    // Each round idles Robolectric's main looper 10 ms so posted player callbacks run, then sleeps
    // 10 ms of real time for network and decoder threads, giving at least 20 seconds of real sleep
    // before failing.
    repeat(2000) {
        if (what()) return
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
        Thread.sleep(10)
    }
    fail("timed out")
}

/** The controller is a singleton, and Robolectric restarts its clock for each test: each test gets a new one. */
fun releaseController() {
    // The singleton lives in a private static field, so it is reached by reflection. Its player is
    // released, and the field is cleared so the next getInstance builds a new controller.
    val instance = MusicController::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (instance.get(null) as MusicController?)?.exoPlayer?.release()
    instance.set(null, null)
}

@RunWith(RobolectricTestRunner::class)
class MusicControllerTest {
    private val controller = MusicController.getInstance(RuntimeEnvironment.getApplication())
    private val songs = MusicRepository.getCuratedTrendingSongs()
    private val state get() = controller.playerState.value

    @Before
    fun start() = StubServer.start()

    @After
    fun release() = releaseController()

    private fun setRepeat(mode: RepeatMode) {
        // toggleRepeat cycles the modes, so toggling until the target appears works from any
        // start.
        while (state.repeatMode != mode) controller.toggleRepeat()
    }

    private fun playToEnd(index: Int) {
        controller.playQueue(songs, index)
        waitFor { state.isPlaying && state.currentQueueIndex == index }
        // Seeking to 200 ms before the end makes the end-of-track handling happen within a few
        // polls.
        controller.seekTo(state.durationMs - 200)
    }

    @Test
    fun playsFromTheStreamAndMovesOnAtTheEndByRepeatMode() {
        controller.playQueue(songs, 4)
        // Buffering is set as soon as playQueue returns, before any audio arrives.
        assertTrue(state.isBuffering)
        waitFor { state.isPlaying }
        // The streamed length must match the catalog duration to within one second.
        assertEquals(songs[4].durationSeconds * 1000.0, state.durationMs.toDouble(), 1000.0)
        waitFor { state.currentPositionMs > 500 }

        setRepeat(RepeatMode.ONE)
        playToEnd(4)
        // With repeat ONE, the track restarts near 0 at the same index.
        waitFor { state.currentPositionMs < 1000 && state.isPlaying }
        assertEquals(4, state.currentQueueIndex)

        setRepeat(RepeatMode.ALL)
        playToEnd(songs.lastIndex)
        // With repeat ALL, the last track wraps to index 0.
        waitFor { state.currentQueueIndex == 0 && state.isPlaying }

        setRepeat(RepeatMode.OFF)
        playToEnd(0)
        // With repeat OFF, song 0 moves on to index 1, and its synced lyrics have loaded while it
        // played.
        waitFor { controller.currentLyrics.value?.isSynced == true }
        waitFor { state.currentQueueIndex == 1 && state.isPlaying }
        playToEnd(songs.lastIndex)
        // At the last track with repeat OFF, playback stops and the index stays put.
        waitFor { !state.isPlaying }
        assertEquals(songs.lastIndex, state.currentQueueIndex)
    }

    @Test
    fun aLateLyricsAnswerForAnEarlierSongIsDropped() {
        // Port 0 takes any free port. A query containing "Neon" is held for one second, so the
        // first song's answer comes back after the second song's.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A thread pool lets the delayed reply and the prompt one be served at the same time.
            executor = Executors.newCachedThreadPool()
            createContext("/api/lyrics") { exchange ->
                val earlier = "Neon" in exchange.requestURI.query
                if (earlier) Thread.sleep(1000)
                val body = """{"plainLyrics": "${if (earlier) "earlier" else "later"}"}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty("britera.lyrics.url", "http://127.0.0.1:${server.address.port}")
        try {
            controller.playSong(songs[0])
            controller.playSong(songs[1])
            waitFor { controller.currentLyrics.value != null }
            // Waits past the delayed reply and flushes the looper, so a stale answer would have
            // landed before the check.
            Thread.sleep(1500)
            ShadowLooper.idleMainLooper()
            assertEquals("later", controller.currentLyrics.value?.plainLyrics)
        } finally {
            System.clearProperty("britera.lyrics.url")
            server.stop(0)
        }
    }

    @Test
    fun playPauseNextPreviousAndRewind() {
        // At launch nothing plays, so play/pause starts the first song on its own.
        controller.togglePlayPause() // idle at launch, with only the first song in state
        waitFor { state.isPlaying && state.currentSong == songs[0] }
        controller.togglePlayPause()
        waitFor { !state.isPlaying }

        controller.playQueue(songs, songs.lastIndex)
        // Trace: from the last index Next wraps to 0, and Previous from 0 wraps back to the last
        // index.
        controller.skipToNext()
        assertEquals(0, state.currentQueueIndex)
        controller.skipToPrevious()
        assertEquals(songs.lastIndex, state.currentQueueIndex)
        waitFor { state.isPlaying }
        controller.seekTo(5000)
        // At 5 seconds in, Previous restarts the current track at 0 instead of changing index.
        controller.skipToPrevious()
        assertEquals(songs.lastIndex to 0L, state.currentQueueIndex to state.currentPositionMs)
        controller.seekTo(25000)
        // Rewind subtracts 10000 ms: 25000 becomes 15000, while 7000 clamps to 0.
        controller.rewind10Seconds()
        assertEquals(15000, state.currentPositionMs)
        controller.seekTo(7000)
        controller.rewind10Seconds()
        assertEquals(0, state.currentPositionMs)
        controller.toggleShuffle()
        // With shuffle on, only the range of the next index is checked.
        controller.skipToNext()
        assertTrue(state.isShuffle && state.currentQueueIndex in songs.indices)
    }

    @Test
    fun queueKeepsTheCurrentIndex() {
        // Trace: [0,1,2] at index 1, then adding songs[5] gives [0,1,2,5]. Removing index 0 moves
        // the current song to 0, and removing songs[5] keeps it at 0. Removing the current
        // songs[1] leaves [songs[2]] at 0.
        controller.playQueue(songs.take(3), 1)
        controller.addToQueue(songs[5])
        assertEquals(songs.take(3) + songs[5], state.queue)
        controller.removeFromQueue(0)
        assertEquals(0, state.currentQueueIndex)
        controller.removeFromQueue(2)
        assertEquals(0, state.currentQueueIndex)
        controller.removeFromQueue(0)
        assertEquals(listOf(songs[2]) to 0, state.queue to state.currentQueueIndex)
        controller.playQueue(songs, 3)
        controller.clearQueueExceptCurrent()
        assertEquals(listOf(songs[3]) to 0, state.queue to state.currentQueueIndex)
    }

    @Test
    fun likesAndHistory() {
        // songs[1] starts liked, so this first toggle unlikes it and the second likes it again.
        controller.playSong(songs[1])
        controller.toggleLike(songs[1])
        assertFalse(state.currentSong!!.isLiked)
        controller.toggleLike(songs[3])
        controller.toggleLike(songs[1])
        assertTrue(state.currentSong!!.isLiked)
        // Newest likes come first, ahead of the songs liked from the start, and those entries
        // carry isLiked true.
        assertEquals(listOf("s2", "s4", "s1", "s5"), controller.likedSongs.value.map { it.id })
        assertTrue(controller.likedSongs.value.take(2).all { it.isLiked })

        controller.playSong(songs[3])
        controller.playSong(songs[0])
        // History lists the newest play first: s2, s4 and then s1 were played.
        assertEquals(listOf("s1", "s4", "s2"), controller.historySongs.value.map { it.id })
        // Sixty copies with distinct ids are queued and each queue entry is played, so history
        // fills past its cap; it holds 50 entries with the current song first.
        songs.forEach { song -> repeat(10) { controller.addToQueue(song.copy(id = "${song.id}-$it")) } }
        state.queue.forEach(controller::playSong)
        assertEquals(50, controller.historySongs.value.size)
        assertEquals(state.currentSong, controller.historySongs.value.first())
    }
}
