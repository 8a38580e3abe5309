/*
 * Lists every AudioQuality entry, in declaration order, as a radio row with its title and
 * subtitle, marking the one equal to currentQuality. It keeps no selection of its own. A tap
 * reports the quality through onQualitySelected, and the mark moves only when the caller passes a
 * new currentQuality.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.AudioQuality
import com.britera.music.theme.electricViolet
import com.britera.music.theme.surfaceDark
import com.britera.music.theme.textMuted

/** Bottom sheet-like chooser; the caller places and animates it. */
@Composable
fun AudioQualityDialog(currentQuality: AudioQuality, onQualitySelected: (AudioQuality) -> Unit, onDismiss: () -> Unit) {
    Surface(Modifier.fillMaxWidth(), RoundedCornerShape(24.dp, 24.dp), color = surfaceDark, shadowElevation = 8.dp) {
        Column(Modifier.padding(16.dp)) {
            Text("Audio quality", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            AudioQuality.entries.forEach { q ->
                Row(
                    Modifier.fillMaxWidth().selectable(q == currentQuality, role = Role.RadioButton) { onQualitySelected(q) }
                        .padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // onClick is null because the selectable row handles the tap, making the whole
                    // row one radio target for touch and accessibility.
                    RadioButton(q == currentQuality, null, colors = RadioButtonDefaults.colors(selectedColor = electricViolet))
                    Column(Modifier.padding(start = 12.dp)) {
                        Text(q.title)
                        Text(q.subtitle, color = textMuted, fontSize = 13.sp)
                    }
                }
            }
            // Cancel only calls onDismiss. Choosing a quality does not dismiss the sheet here, so
            // closing it after a choice is up to the caller.
            TextButton(onDismiss, Modifier.align(Alignment.End)) { Text("Cancel") }
        }
    }
}
