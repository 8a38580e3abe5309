/*
 * A playlist and its songs, with both labels recomputed from the song list on each read.
 */
package com.britera.music.model

data class Playlist(
    val id: String,
    val title: String,
    val subtitle: String = "",
    val creator: String = "Jordan",
    val coverUrl: String,
    val songs: List<Song> = emptyList()
) {
    val trackCountLabel: String get() = "${songs.size} songs"
    val totalDurationLabel: String get() {
        // Summed seconds are split into hours and minutes; 3725 gives "1h 2m", leftover seconds
        // are dropped, and hours are left out below 3600.
        val totalSeconds = songs.sumOf { it.durationSeconds }
        val h = totalSeconds / 3600
        val m = (totalSeconds % 3600) / 60
        return if (h > 0) "${h}h ${m}m" else "${m}m"
    }
}
