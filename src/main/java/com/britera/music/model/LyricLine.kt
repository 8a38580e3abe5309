/*
 * One lyric line paired with the millisecond time at which it starts.
 */
package com.britera.music.model

data class LyricLine(
    val timestampMs: Long,
    val text: String
)
