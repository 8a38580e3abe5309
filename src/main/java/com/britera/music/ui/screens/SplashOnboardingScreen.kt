/*
 * Shows a full-screen first-launch page on the theme's midnight background, with a 96 dp cover,
 * the app title, a muted tagline and a button. The button is the only way out: it calls onFinish,
 * and the screen keeps no state of its own, so the caller decides what happens next.
 */
package com.britera.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.theme.midnight
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.Cover

@Composable
fun SplashOnboardingScreen(onFinish: () -> Unit) {
    Surface(Modifier.fillMaxSize(), color = midnight) {
        // The 32 dp padding applies on every side, and the children are centred both down and
        // across the column.
        Column(Modifier.padding(32.dp), Arrangement.Center, Alignment.CenterHorizontally) {
            Cover(96.dp)
            Text("Britera Music", Modifier.padding(top = 24.dp), fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Text("Your music, in full quality.", color = textMuted)
            // AppTest clicks this "Get Started" label in its setup, so renaming it breaks every UI
            // test.
            Button(onFinish, Modifier.padding(top = 32.dp)) { Text("Get Started") }
        }
    }
}
