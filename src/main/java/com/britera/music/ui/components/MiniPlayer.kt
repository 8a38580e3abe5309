/*
 * Draws a compact player bar for the current song. It has a tappable row that calls onExpand,
 * transport buttons wired straight to the caller's callbacks, and a progress line below. It holds
 * no state; everything shown comes from PlayerState, so the caller must recompose it as playback
 * moves.
 */
package com.britera.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Replay10
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.material.icons.rounded.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.britera.music.model.PlayerState
import com.britera.music.theme.electricViolet
import com.britera.music.theme.surfaceDark
import com.britera.music.theme.textMuted

@Composable
fun MiniPlayer(
    state: PlayerState,
    onTogglePlay: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
    onRewind10Sec: () -> Unit,
    onExpand: () -> Unit
) {
    // With no current song the bar draws nothing and takes no space.
    val song = state.currentSong ?: return
    Column(Modifier.fillMaxWidth().background(surfaceDark)) {
        // Tapping the row expands the player; the icon buttons inside take their own taps, so
        // pressing one does not also expand.
        Row(Modifier.fillMaxWidth().clickable(onClick = onExpand).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Cover draws a placeholder, so song.coverUrl is not used here.
            Cover(40.dp)
            Column(Modifier.weight(1f).padding(horizontal = 8.dp)) {
                Text(song.title, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(song.artist, color = textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            IconButton(onRewind10Sec) { Icon(Icons.Rounded.Replay10, "Rewind 10 seconds") }
            IconButton(onSkipPrevious) { Icon(Icons.Rounded.SkipPrevious, "Previous") }
            IconButton(onTogglePlay) {
                // Both icon and spoken label follow isPlaying, so the button shows the action a
                // tap will take.
                Icon(if (state.isPlaying) Icons.Rounded.Pause else Icons.Rounded.PlayArrow, if (state.isPlaying) "Pause" else "Play")
            }
            IconButton(onSkipNext) { Icon(Icons.Rounded.SkipNext, "Next") }
        }
        // Progress is position over duration clamped to 0..1, e.g. 30000 of 214000 ms gives about
        // 0.14. A zero or negative duration shows an empty bar instead of dividing by zero.
        LinearProgressIndicator(
            { if (state.durationMs > 0) (state.currentPositionMs.toFloat() / state.durationMs).coerceIn(0f, 1f) else 0f },
            Modifier.fillMaxWidth(), color = electricViolet
        )
    }
}
