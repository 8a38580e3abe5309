package com.britera.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.*
import com.britera.music.theme.*
import com.britera.music.ui.components.*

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
    var tab by remember { mutableIntStateOf(initialTabIndex) }
    val s = playerState
    val l = currentLyrics
    Surface(Modifier.fillMaxSize(), color = midnight) {
        Column {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onBackClick) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
                Text(s.currentSong?.title ?: "", Modifier.weight(1f), fontWeight = FontWeight.Bold, maxLines = 1)
                IconButton(onToggleShuffle) { Icon(Icons.Rounded.Shuffle, "Shuffle", tint = if (s.isShuffle) electricViolet else textMuted) }
                IconButton(onToggleRepeat) {
                    Icon(
                        if (s.repeatMode == RepeatMode.ONE) Icons.Rounded.RepeatOne else Icons.Rounded.Repeat, "Repeat",
                        tint = if (s.repeatMode != RepeatMode.OFF) electricViolet else textMuted
                    )
                }
                LikeButton(s.currentSong?.isLiked == true, onToggleLike)
            }
            PrimaryTabRow(tab, containerColor = midnight) {
                listOf("Queue", "Lyrics").forEachIndexed { i, t -> Tab(tab == i, { tab = i }, text = { Text(t) }) }
            }
            if (tab == 0) {
                TextButton(onClearQueue, Modifier.align(Alignment.End)) { Text("Clear") }
                Column(Modifier.verticalScroll(rememberScrollState())) {
                    s.queue.forEachIndexed { i, song -> SongRow(song, { onSelectQueueIndex(i) }, current = i == s.currentQueueIndex) }
                }
            } else if (l == null) {
                Text("No lyrics available", Modifier.padding(16.dp), color = textMuted)
            } else if (l.isSynced && l.lines.isNotEmpty()) {
                val active = l.getActiveLineIndex(s.currentPositionMs)
                Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    l.lines.forEachIndexed { i, line ->
                        Text(
                            line.text, Modifier.fillMaxWidth().clickable { onSeekLyricsTo(line.timestampMs) }.padding(vertical = 8.dp),
                            color = if (i == active) electricViolet else textMuted, fontSize = 20.sp,
                            fontWeight = if (i == active) FontWeight.Bold else FontWeight.Normal
                        )
                    }
                }
            } else {
                Text(
                    l.plainLyrics ?: l.lines.joinToString("\n") { it.text },
                    Modifier.verticalScroll(rememberScrollState()).padding(16.dp), fontSize = 18.sp
                )
            }
        }
    }
}
