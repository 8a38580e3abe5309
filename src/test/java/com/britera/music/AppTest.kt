/*
 * Drives MainActivity on a 400×1000 dp Robolectric screen through the Compose test rule. It finds
 * nodes by visible text and content description, as a user would tap them, and checks each outcome
 * against the MusicController singleton's flows as well as the screen. Every test starts the same
 * way: StubServer is up, the curated trending songs are queued at index 5, and the splash is
 * dismissed. After each test the singleton is released so the next one builds a fresh controller.
 * Expected titles and labels are read from MusicRepository's catalog rather than written out.
 */
package com.britera.music

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import com.britera.music.model.AudioQuality
import com.britera.music.model.RepeatMode
import com.britera.music.network.MusicRepository
import com.britera.music.player.MusicController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.StubServer

/** The app as a user runs it: MainActivity, its screens and the real controller. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1000dp")
class AppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    private val songs = MusicRepository.getCuratedTrendingSongs()
    private val playlist = MusicRepository.getCuratedPlaylists()[0]
    /**
     * A getter, so each assertion reads the flow's value after the preceding click rather than a
     * snapshot taken when the test class was built.
     */
    private val state get() = controller.playerState.value

    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()

    /**
     * A getter rather than a stored value, because the rule launches the activity only when a test
     * runs and releaseController clears the singleton between tests.
     */
    private val controller get() = MusicController.getInstance(rule.activity)

    @Before
    fun startPastTheSplashPlayingTheLastSong() {
        StubServer.start()
        // Index 5 is the last catalog entry: one Previous later gives 4, and two Nexts from 4 wrap
        // round to 0.
        rule.runOnUiThread { controller.playQueue(songs, 5) }
        click("Get Started")
    }

    @After
    fun release() = releaseController()

    @Test
    fun homePlaysLikesAndOpensPlaylistsAndSettings() {
        // Tapping a trending row plays it inside the trending queue, so the index equals its
        // catalog position, 1; comparing pairs reports both values in one failure.
        click(songs[1].title)
        assertEquals(songs[1].id to 1, state.currentSong?.id to state.currentQueueIndex)
        // The like state is read before the tap, so the check holds whichever way songs[0] starts;
        // the first "Like" node on home is expected to be songs[0]'s row.
        val liked = controller.likedSongs.value.any { it.id == songs[0].id }
        rule.onAllNodesWithContentDescription("Like")[0].performClick()
        assertEquals(!liked, controller.likedSongs.value.any { it.id == songs[0].id })

        click(playlist.title)
        rule.onNodeWithText("By ${playlist.creator}").assertIsDisplayed()
        rule.onNodeWithText("${playlist.trackCountLabel} • ${playlist.totalDurationLabel}").assertIsDisplayed()
        click("Play all")
        // "Play all" replaces the whole queue with the playlist and starts at index 0.
        assertEquals(playlist.songs to 0, state.queue to state.currentQueueIndex)
        // A title can match several nodes, so the first match is the one tapped.
        rule.onAllNodesWithText(playlist.songs[2].title)[0].performClick()
        assertEquals(2, state.currentQueueIndex)
        tap("Back")

        // The icon is matched by its description while excluding nodes that show the text
        // "Settings", so any labelled entry is not picked instead.
        rule.onNode(hasContentDescription("Settings") and !hasText("Settings")).performClick()
        click("Audio quality")
        click(AudioQuality.HIGH.title)
        assertEquals(AudioQuality.HIGH, state.selectedQuality)
        // Picking a quality closes the dialog on its own, so no Cancel button remains.
        rule.onNodeWithText("Cancel").assertDoesNotExist()
        click("Audio quality")
        // Cancel closes the dialog, and the HIGH subtitle disappears with it, without changing the
        // saved quality.
        click("Cancel")
        rule.onNodeWithText(AudioQuality.HIGH.subtitle).assertDoesNotExist()
        assertEquals(AudioQuality.HIGH, state.selectedQuality)
        tap("Back")
        rule.onNodeWithText("Trending").assertIsDisplayed()
    }

    @Test
    fun searchAndLibraryThroughTheTabs() {
        // Opening a playlist and then switching tabs must leave the playlist page, so "Play all"
        // is gone.
        click(playlist.title)
        click("Search")
        rule.onNodeWithText("Play all").assertDoesNotExist()
        rule.onNodeWithText("Search for songs, artists or albums").assertIsDisplayed()
        // The search field is the only node with a set-text action, and each replacement swaps the
        // whole query.
        rule.onNode(hasSetTextAction()).performTextReplacement("LUNA")
        rule.onNodeWithText(songs[0].title).assertIsDisplayed()
        rule.onAllNodesWithText(songs[1].title).assertCountEquals(0)
        rule.onNode(hasSetTextAction()).performTextReplacement("tides")
        click(songs[2].title)
        assertEquals(songs[2].id, state.currentSong?.id)
        // With no match, the screen quotes the query back inside an empty-result message.
        rule.onNode(hasSetTextAction()).performTextReplacement("zzz")
        rule.onNodeWithText("No results for \"zzz\"").assertIsDisplayed()

        click("Library")
        click("Liked Songs")
        val liked = controller.likedSongs.value
        // substring is needed because the header line holds more than the count.
        rule.onNodeWithText("${liked.size} songs", substring = true).assertIsDisplayed()
        rule.onAllNodesWithText(liked[0].title)[0].performClick()
        assertEquals(liked[0].id, state.currentSong?.id)
    }

    @Test
    fun miniPlayerNowPlayingQueueAndLyrics() {
        // Trace from index 5: Previous gives 4, then Next gives 5 and Next again wraps to 0.
        tap("Previous")
        assertEquals(4, state.currentQueueIndex)
        tap("Next")
        tap("Next")
        assertEquals(0, state.currentQueueIndex)
        // Playback must have advanced first, so that the rewind below has to clamp at 0.
        waitFor { state.isPlaying && state.currentPositionMs > 0 }
        tap("Rewind 10 seconds")
        assertEquals(0, state.currentPositionMs)
        tap("Pause")
        waitFor { !state.isPlaying }
        tap("Play")
        waitFor { state.isPlaying }

        // The last unmerged node with the current title is the mini player's, and tapping it opens
        // Now Playing.
        rule.onAllNodesWithText(songs[0].title, useUnmergedTree = true).onLast().performClick()
        // The seek bar works in milliseconds, so setting 60000 should put playback within 500 ms
        // of one minute.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(60000f) }
        assertEquals(60000.0, state.currentPositionMs.toDouble(), 500.0)
        // songs[0] is expected to start out liked, so one tap on the last Like button unlikes it.
        rule.onAllNodesWithContentDescription("Like").onLast().performClick()
        assertFalse(controller.likedSongs.value.any { it.id == songs[0].id })
        // From the default, one Repeat tap gives ALL.
        tap("Repeat")
        tap("Shuffle")
        assertEquals(RepeatMode.ALL to true, state.repeatMode to state.isShuffle)
        tap("Audio quality")
        // AUTO's subtitle shows in the dialog as the current choice, since nothing changed it in
        // this test.
        rule.onNodeWithText(AudioQuality.AUTO.subtitle).assertIsDisplayed()
        click("Cancel")
        tap("Lyrics")
        // Lyrics arrive asynchronously, so the line below exists only after this wait.
        waitFor { controller.currentLyrics.value != null }
        // Tapping a synced line seeks to its timestamp, 4200 ms, within 500 ms.
        click("Every window calls my name")
        assertEquals(4200.0, state.currentPositionMs.toDouble(), 500.0)

        rule.onNodeWithText("Queue").performClick()
        rule.onNodeWithText("Now playing").assertIsDisplayed()
        // Picking songs[3] in the queue plays it; Clear then keeps only that current song.
        rule.onAllNodesWithText(songs[3].title).onLast().performClick()
        assertEquals(3, state.currentQueueIndex)
        click("Clear")
        assertEquals(listOf(songs[3].id), state.queue.map { it.id })
        click("Lyrics")
        // songs[3] has no lyrics entry, so the lyrics view shows the empty message.
        rule.onNodeWithText("No lyrics available").assertIsDisplayed()
        // The last Back closes the queue sheet, and the next Back leaves Now Playing for the
        // screen with the mini player.
        rule.onAllNodesWithContentDescription("Back").onLast().performClick()
        rule.onNodeWithText("Now playing").assertDoesNotExist()
        tap("Back")
        rule.onNodeWithContentDescription("Rewind 10 seconds").assertIsDisplayed()
    }
}
