/*
 * Shows a settings page with a back button and one audio-quality row that displays the selected
 * quality's title. Tapping the row calls onSelectQuality with no argument. The caller opens
 * whatever chooser it uses and later passes the new selectedQuality back in.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.AudioQuality
import com.britera.music.theme.electricViolet
import com.britera.music.theme.textMuted

@Composable
fun SettingsScreen(selectedQuality: AudioQuality, onSelectQuality: () -> Unit, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }
            Text("Settings", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }
        // The whole row is the tap target, padding included, because clickable comes before
        // padding.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onSelectQuality).padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Decorative icon with no description; the text beside it labels the row.
            Icon(Icons.Rounded.GraphicEq, null, tint = electricViolet)
            Column(Modifier.padding(start = 16.dp)) {
                Text("Audio quality", fontWeight = FontWeight.Bold)
                Text(selectedQuality.title, color = textMuted)
            }
        }
    }
}
