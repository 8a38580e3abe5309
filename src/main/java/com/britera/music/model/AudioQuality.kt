/*
 * Fixed audio quality choices, each with a display title, a descriptive subtitle and a short
 * bitrate label for the UI.
 */
package com.britera.music.model

enum class AudioQuality(val title: String, val subtitle: String, val bitrate: String) {
    AUTO("Auto", "Adjusts based on your network", "Adaptive"),
    NORMAL("Normal", "Up to 128 kbps", "128 kbps"),
    HIGH("High", "Up to 320 kbps", "320 kbps"),
    LOSSLESS("Lossless (FLAC)", "Up to 24-bit/192 kHz (Best quality, larger file size)", "FLAC / 320k")
}
