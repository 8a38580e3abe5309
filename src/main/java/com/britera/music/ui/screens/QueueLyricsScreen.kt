/*
 * Combines the playback queue and the current song's lyrics under two tabs, with a header row for
 * back, shuffle, repeat and like. Only the chosen tab is held here; queue, position and lyrics all
 * come from the caller, and every action goes out through a callback. With synced lyrics, the line
 * for the current position is highlighted. Any line can be tapped to seek to its timestamp.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.Lyrics
import com.britera.music.model.PlayerState
import com.britera.music.theme.electricViolet
import com.britera.music.theme.midnight
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.LikeButton
import com.britera.music.ui.components.RepeatButton
import com.britera.music.ui.components.ShuffleButton
import com.britera.music.ui.components.SongRow

@Composable
fun QueueLyricsScreen(
    playerState: PlayerState,
    currentLyrics: Lyrics?,
    initialTabIndex: Int,
    onSelectQueueIndex: (Int) -> Unit,
    onSeekLyricsTo: (Long) -> Unit,
    onClearQueue: () -> Unit,
    onToggleShuffle: () -> Unit,
    onToggleRepeat: () -> Unit,
    onToggleLike: () -> Unit,
    onBackClick: () -> Unit
) {
    // initialTabIndex is read only on first composition; later changes to it do not move the tab,
    // since remember has no key.
    var tab by remember { mutableIntStateOf(initialTabIndex) }
    val s = playerState
    val l = currentLyrics
    Surface(Modifier.fillMaxSize(), color = midnight) {
        Column {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onBackClick) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
                Text(s.currentSong?.title ?: "", Modifier.weight(1f), fontWeight = FontWeight.Bold, maxLines = 1)
                ShuffleButton(s.isShuffle, onToggleShuffle)
                RepeatButton(s.repeatMode, onToggleRepeat)
                LikeButton(s.currentSong?.isLiked == true, onToggleLike)
            }
            PrimaryTabRow(tab, containerColor = midnight) {
                listOf("Queue", "Lyrics").forEachIndexed { i, t -> Tab(tab == i, { tab = i }, text = { Text(t) }) }
            }
            // Each branch remembers its own scroll state, so switching tabs drops it and the list
            // opens at the top again.
            if (tab == 0) {
                TextButton(onClearQueue, Modifier.align(Alignment.End)) { Text("Clear") }
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    // Rows report their queue index rather than the song, so the same song queued
                    // twice stays distinct. The current row is the one whose index equals
                    // currentQueueIndex.
                    s.queue.forEachIndexed { i, song -> SongRow(song, { onSelectQueueIndex(i) }, current = i == s.currentQueueIndex) }
                }
            } else if (l == null) {
                // The lyrics tab shows this whenever currentLyrics is null.
                Text("No lyrics available", Modifier.padding(16.dp), color = textMuted)
            } else if (l.isSynced && l.lines.isNotEmpty()) {
                // Recomputed on each recomposition from currentPositionMs;
                // Lyrics.getActiveLineIndex decides which index counts as active.
                val active = l.getActiveLineIndex(s.currentPositionMs)
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    // Tapping a line passes its timestamp to onSeekLyricsTo, e.g. 83450 for a line
                    // stamped [01:23.45].
                    l.lines.forEachIndexed { i, line ->
                        Text(
                            line.text, Modifier.fillMaxWidth().clickable { onSeekLyricsTo(line.timestampMs) }.padding(vertical = 8.dp),
                            color = if (i == active) electricViolet else textMuted, fontSize = 20.sp,
                            fontWeight = if (i == active) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            } else {
                // Unsynced or empty synced lyrics fall back to the plain text, and failing that to
                // the lines' text joined one per line.
                Text(
                    l.plainLyrics ?: l.lines.joinToString("\n") { it.text },
                    Modifier.verticalScroll(rememberScrollState()).padding(16.dp), fontSize = 18.sp
                )
            }
        }
    }
}
