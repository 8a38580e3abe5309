/*
 * Lists the user's library with a "Liked Songs" entry first and then userPlaylists. Each entry is
 * a tappable row with a cover and a track count.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.Playlist
import com.britera.music.model.Song
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.Cover

@Composable
fun LibraryScreen(userPlaylists: List<Playlist>, likedSongs: List<Song>, onPlaylistClick: (Playlist) -> Unit) {
    // Rebuilt from likedSongs on each composition with id "liked", so it always reflects the list
    // passed in. It goes to onPlaylistClick like any other playlist.
    val liked = Playlist("liked", "Liked Songs", coverUrl = "", songs = likedSongs)
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Text("Your Library", Modifier.padding(16.dp), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        (listOf(liked) + userPlaylists).forEach { p ->
            Row(
                Modifier.fillMaxWidth().clickable { onPlaylistClick(p) }.padding(16.dp, 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cover is a placeholder, so playlist covers are not loaded here.
                Cover(56.dp)
                Column(Modifier.padding(start = 12.dp)) {
                    Text(p.title, fontWeight = FontWeight.Bold)
                    // trackCountLabel comes from Playlist, so the wording follows that class.
                    Text(p.trackCountLabel, color = textMuted)
                }
            }
        }
    }
}
