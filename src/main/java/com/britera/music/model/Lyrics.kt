/*
 * Lyrics held either as timed lines or as plain text, with isSynced as a flag.
 */
package com.britera.music.model

data class Lyrics(
    val lines: List<LyricLine> = emptyList(),
    val plainLyrics: String? = null,
    val isSynced: Boolean = false
) {
    /**
     * Walks backward and returns the last index whose timestamp is at or before positionMs, or -1
     * when empty; for example, starts of 0, 5000 and 9000 at position 6000 give 1.
     */
    fun getActiveLineIndex(positionMs: Long): Int {
        if (lines.isEmpty()) return -1
        for (i in lines.indices.reversed()) {
            if (positionMs >= lines[i].timestampMs) {
                return i
            }
        }
        // Reached only when positionMs is before every timestamp, and it gives 0 rather than -1.
        return 0
    }
}
