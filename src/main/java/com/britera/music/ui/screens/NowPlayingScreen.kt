/*
 * Shows the full player for playerState's current song. It has a cover, title and artist with a
 * like button, a seek slider with elapsed and total times, and the transport row. Further buttons
 * open the queue, lyrics and quality chooser. It keeps no state of its own: every control calls
 * one of the callbacks, and the display changes only when the caller passes a new PlayerState.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.QueueMusic
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.Lyrics
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.PlayerState
import com.britera.music.theme.electricViolet
import com.britera.music.theme.midnight
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.Cover
import com.britera.music.ui.components.LikeButton
import com.britera.music.ui.components.RepeatButton
import com.britera.music.ui.components.ShuffleButton

/**
 * Formats milliseconds as minutes and zero-padded seconds, e.g. 214000 gives "3:34". Minutes do
 * not roll into hours, so 3725000 gives "62:05".
 */
private fun time(ms: Long) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

@Composable
fun NowPlayingScreen(
    playerState: PlayerState,
    onTogglePlay: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onToggleShuffle: () -> Unit,
    onToggleRepeat: () -> Unit,
    onToggleLike: () -> Unit,
    onOpenQueue: () -> Unit,
    onOpenLyrics: () -> Unit,
    onOpenQuality: () -> Unit,
    onBackClick: () -> Unit
) {
    val s = playerState
    // Coerced to at least 1 so the slider range stays non-empty while duration is 0; a 0 duration
    // gives the range 0..1.
    val max = s.durationMs.coerceAtLeast(1).toFloat()
    Surface(Modifier.fillMaxSize(), color = midnight) {
        Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            IconButton(onBackClick, Modifier.align(Alignment.Start)) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
            // weight with fill = false lets the cover shrink below 280 dp when the controls need
            // the height, but never grow past it.
            Cover(280.dp, Modifier.weight(1f, fill = false))
            Row(Modifier.padding(top = 24.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    // Shows empty text when no song is current.
                    Text(s.currentSong?.title ?: "", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Text(s.currentSong?.artist ?: "", color = textMuted)
                    if (s.isBuffering) Text("Buffering…", color = electricViolet, fontSize = 12.sp)
                }
                // Counts as liked only when a song exists and its isLiked is true.
                LikeButton(s.currentSong?.isLiked == true, onToggleLike)
            }
            // The thumb is clamped into range, so a position below zero or past duration still
            // draws at an end. Each drag step calls onSeekTo with the value truncated to whole
            // milliseconds.
            Slider(
                s.currentPositionMs.toFloat().coerceIn(0f, max), { onSeekTo(it.toLong()) }, valueRange = 0f..max,
                colors = SliderDefaults.colors(thumbColor = electricViolet, activeTrackColor = electricViolet)
            )
            Row {
                // The elapsed time takes the spare width, so the total sits at the right edge.
                Text(time(s.currentPositionMs), Modifier.weight(1f), color = textMuted)
                Text(time(s.durationMs), color = textMuted)
            }
            Row(Modifier.fillMaxWidth(), Arrangement.SpaceBetween, Alignment.CenterVertically) {
                ShuffleButton(s.isShuffle, onToggleShuffle)
                IconButton(onSkipPrevious) { Icon(Icons.Rounded.SkipPrevious, "Previous") }
                FilledIconButton(onTogglePlay, Modifier.size(64.dp)) {
                    Icon(if (s.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, if (s.isPlaying) "Pause" else "Play")
                }
                IconButton(onSkipNext) { Icon(Icons.Rounded.SkipNext, "Next") }
                RepeatButton(s.repeatMode, onToggleRepeat)
            }
            Row(Modifier.fillMaxWidth().padding(top = 16.dp), Arrangement.SpaceEvenly, Alignment.CenterVertically) {
                IconButton(onOpenQueue) { Icon(Icons.AutoMirrored.Rounded.QueueMusic, "Queue") }
                IconButton(onOpenLyrics) { Icon(Icons.Rounded.Lyrics, "Lyrics") }
                TextButton(onOpenQuality) {
                    Icon(Icons.Rounded.GraphicEq, "Audio quality")
                    // The leading space separates the label from the icon.
                    Text(" " + s.selectedQuality.title)
                }
            }
        }
    }
}
