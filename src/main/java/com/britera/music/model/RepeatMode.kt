/*
 * Repeat settings stored in PlayerState.repeatMode, which defaults there to OFF.
 */
package com.britera.music.model

enum class RepeatMode { OFF, ALL, ONE }
