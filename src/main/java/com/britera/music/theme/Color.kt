/*
 * Shared colors, read both by MainActivity's scheme and directly by the components.
 */
package com.britera.music.theme

import androidx.compose.ui.graphics.Color

val electricViolet = Color(0xFF8B5CF6)
val midnight = Color(0xFF0B0B1A)
val surfaceDark = Color(0xFF1A1A2E)
val textMuted = Color(0xFF9CA3AF)
