/*
 * Holds one track; durationSeconds counts seconds, not milliseconds, and isLiked is false unless
 * given.
 */
package com.britera.music.model

data class Song(
    val id: String,
    val title: String,
    val artist: String,
    val album: String,
    val coverUrl: String,
    val streamUrl: String,
    val durationSeconds: Long,
    val isLiked: Boolean = false
)
