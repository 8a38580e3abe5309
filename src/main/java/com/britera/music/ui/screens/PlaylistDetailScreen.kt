/*
 * Shows one playlist: a back button, its title, creator, track count and total length, a Play all
 * button, and a row per song. The labels come from Playlist. Taps are passed up unchanged, so the
 * caller decides how playing one song or the whole list works.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.PlayerState
import com.britera.music.model.Playlist
import com.britera.music.model.Song
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.SongRow

@Composable
fun PlaylistDetailScreen(
    playlist: Playlist,
    playerState: PlayerState,
    onSongClick: (Song) -> Unit,
    onPlayAllClick: (List<Song>) -> Unit,
    onToggleLike: (Song) -> Unit,
    onBackClick: () -> Unit
) {
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        IconButton(onBackClick, Modifier.padding(8.dp)) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
        Column(Modifier.padding(16.dp, 0.dp)) {
            Text(playlist.title, fontSize = 26.sp, fontWeight = FontWeight.Bold)
            Text("By ${playlist.creator}", color = textMuted)
            Text("${playlist.trackCountLabel} • ${playlist.totalDurationLabel}", color = textMuted)
            // Hands over the whole songs list in its stored order.
            Button({ onPlayAllClick(playlist.songs) }, Modifier.padding(vertical = 8.dp)) { Text("Play all") }
        }
        // Rows never mark a current song, since current stays false; the like button shows because
        // onToggleLike is given.
        playlist.songs.forEach { s -> SongRow(s, { onSongClick(s) }, { onToggleLike(s) }) }
    }
}
