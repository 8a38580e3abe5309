/*
 * Immutable playback snapshot whose defaults mean no song, index -1 into an empty queue, repeat
 * off and lossless quality selected.
 */
package com.britera.music.model

data class PlayerState(
    val currentSong: Song? = null,
    val isPlaying: Boolean = false,
    val currentPositionMs: Long = 0L,
    val durationMs: Long = 0L,
    val queue: List<Song> = emptyList(),
    val currentQueueIndex: Int = -1,
    val isShuffle: Boolean = false,
    val repeatMode: RepeatMode = RepeatMode.OFF,
    val isBuffering: Boolean = false,
    val selectedQuality: AudioQuality = AudioQuality.LOSSLESS
)
