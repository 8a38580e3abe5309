/*
 * Filters the curated trending songs by the typed query and lists the matches. The query lives in
 * remembered state, so each keystroke recomposes the screen. Every recomposition reruns the filter
 * against a freshly built song list.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.britera.music.model.PlayerState
import com.britera.music.model.Song
import com.britera.music.network.MusicRepository
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.SongRow

@Composable
fun SearchScreen(playerState: PlayerState, onSongClick: (Song) -> Unit, onToggleLike: (Song) -> Unit) {
    var query by remember { mutableStateOf("") }
    // Trimmed so surrounding spaces neither block a match nor count as a query.
    val q = query.trim()
    // Case-insensitive substring match on title, artist or album, e.g. "luna" finds Neon Skyline
    // and Golden Hour through the artist Luna Vale.
    val results = MusicRepository.getCuratedTrendingSongs().filter { s ->
        listOf(s.title, s.artist, s.album).any { it.contains(q, ignoreCase = true) }
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        OutlinedTextField(
            query, { query = it }, Modifier.fillMaxWidth().padding(16.dp),
            label = { Text("Search songs, artists, albums") }, singleLine = true
        )
        when {
            // Checked before results because an empty query matches every song.
            q.isEmpty() -> Text("Search for songs, artists or albums", Modifier.padding(16.dp), color = textMuted)
            results.isEmpty() -> Text("No results for \"$q\"", Modifier.padding(16.dp), color = textMuted)
            else -> results.forEach { s -> SongRow(s, { onSongClick(s) }, { onToggleLike(s) }) }
        }
    }
}
