/*
 * Builds the home page in one vertically scrolling column: a header with a settings button, a
 * horizontal strip of curated playlists, and the trending songs as rows. Both lists are read from
 * MusicRepository on each composition. Taps are passed up as the tapped playlist or song, and the
 * caller decides what opening or playing means.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.PlayerState
import com.britera.music.model.Playlist
import com.britera.music.model.Song
import com.britera.music.network.MusicRepository
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.Cover
import com.britera.music.ui.components.SongRow

@Composable
fun HomeScreen(
    playerState: PlayerState,
    onSongClick: (Song) -> Unit,
    onPlaylistClick: (Playlist) -> Unit,
    onSettingsClick: () -> Unit,
    onToggleLike: (Song) -> Unit
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) takes the spare width and pushes the settings button to the end of the
            // row.
            Text("Britera Music", Modifier.weight(1f), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            IconButton(onSettingsClick) { Icon(Icons.Rounded.Settings, "Settings") }
        }
        Text("Playlists", Modifier.padding(16.dp, 8.dp), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The strip scrolls on its own, nested inside the page's vertical scroll.
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp), Arrangement.spacedBy(12.dp)) {
            // Each card is 120 dp wide with a 120 dp cover, so longer titles are cut to one line.
            MusicRepository.getCuratedPlaylists().forEach { p ->
                Column(Modifier.width(120.dp).clickable { onPlaylistClick(p) }) {
                    Cover(120.dp)
                    Text(p.title, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(p.subtitle, color = textMuted, maxLines = 1)
                }
            }
        }
        Text("Trending", Modifier.padding(16.dp, 8.dp), fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Passing an onToggleLike lambda makes SongRow show its like button, drawn from each
        // Song's isLiked.
        MusicRepository.getCuratedTrendingSongs().forEach { s -> SongRow(s, { onSongClick(s) }, { onToggleLike(s) }) }
    }
}
