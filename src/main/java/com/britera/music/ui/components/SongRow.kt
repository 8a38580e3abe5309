/*
 * Holds the small building blocks the screens share: a cover placeholder, like, shuffle and repeat
 * toggles, and the song row. The song row combines the cover with text and an optional like
 * button. Each piece is stateless; taps go to the callbacks passed in, and the look follows only
 * the arguments. Active toggles use electricViolet and inactive ones textMuted.
 */
package com.britera.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.MusicNote
import androidx.compose.material.icons.rounded.Repeat
import androidx.compose.material.icons.rounded.RepeatOne
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.britera.music.model.RepeatMode
import com.britera.music.model.Song
import com.britera.music.theme.electricViolet
import com.britera.music.theme.surfaceDark
import com.britera.music.theme.textMuted

/** Solid placeholder shown wherever a cover would be. */
@Composable
fun Cover(size: Dp, modifier: Modifier = Modifier) {
    // sizeIn caps both sides at size and aspectRatio keeps the box square, so in tight space it
    // shrinks below size rather than overflowing.
    Box(
        modifier.sizeIn(maxWidth = size, maxHeight = size).aspectRatio(1f).background(surfaceDark, RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.Center
    ) {
        // No content description, since the placeholder is decorative; the icon takes half the
        // box.
        Icon(Icons.Rounded.MusicNote, null, Modifier.fillMaxSize(0.5f), tint = electricViolet)
    }
}

@Composable
fun LikeButton(liked: Boolean, onClick: () -> Unit) {
    IconButton(onClick) {
        // The label names the action a tap performs, so a liked song reads "Unlike".
        Icon(
            if (liked) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder,
            if (liked) "Unlike" else "Like",
            tint = if (liked) electricViolet else textMuted
        )
    }
}

@Composable
fun ShuffleButton(on: Boolean, onClick: () -> Unit) {
    IconButton(onClick) { Icon(Icons.Rounded.Shuffle, "Shuffle", tint = if (on) electricViolet else textMuted) }
}

@Composable
fun RepeatButton(mode: RepeatMode, onClick: () -> Unit) {
    IconButton(onClick) {
        // ONE gets its own icon and every other mode shares the plain repeat icon; every mode
        // except OFF is tinted as active.
        Icon(
            if (mode == RepeatMode.ONE) Icons.Rounded.RepeatOne else Icons.Rounded.Repeat, "Repeat",
            tint = if (mode != RepeatMode.OFF) electricViolet else textMuted
        )
    }
}

/** A song line; the like button shows only when [onToggleLike] is given. */
@Composable
fun SongRow(song: Song, onClick: () -> Unit, onToggleLike: (() -> Unit)? = null, current: Boolean = false) {
    // Tapping anywhere outside the like button calls onClick.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp, 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Cover(48.dp)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // current highlights the title; otherwise the theme's onBackground is used.
            Text(song.title, color = if (current) electricViolet else MaterialTheme.colorScheme.onBackground, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = textMuted, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The caller decides which row is current, as QueueLyricsScreen does by queue index.
        if (current) Text("Now playing", color = electricViolet)
        if (onToggleLike != null) LikeButton(song.isLiked, onToggleLike)
    }
}
