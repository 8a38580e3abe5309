/*
 * Hosts the whole Compose UI: onCreate sets MainAppScreen as the content, wrapped in a
 * MaterialTheme whose dark scheme takes its colors from the theme package. Scheme roles not named
 * here keep darkColorScheme's defaults. One of these is onBackground, which SongRow reads for
 * titles that are not current.
 */
package com.britera.music

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.ui.graphics.Color
import com.britera.music.theme.electricViolet
import com.britera.music.theme.midnight
import com.britera.music.theme.surfaceDark
import com.britera.music.theme.textMuted
import com.britera.music.ui.MainAppScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = electricViolet,
                    background = midnight,
                    surface = surfaceDark,
                    onPrimary = Color.White,
                    onSurfaceVariant = textMuted
                )
            ) {
                // Every screen and component below inherits this color scheme through
                // MaterialTheme.
                MainAppScreen()
            }
        }
    }
}
