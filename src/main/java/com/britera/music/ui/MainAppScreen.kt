/*
 * Builds the app's single top-level screen: a splash screen first, then a scaffold with a bottom
 * bar of mini-player and four navigation tabs, the chosen tab's content or a playlist detail page,
 * and up to three animated overlays. All playback data comes from one controller whose state flows
 * are collected here and passed down, and every user action is passed back to that controller as a
 * lambda. Navigation is not a router but a handful of remembered flags and indices that the
 * callbacks flip. The order of the overlays in the content box sets which one draws on top.
 */
package com.britera.music.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.LibraryMusic
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.britera.music.model.Playlist
import com.britera.music.player.MusicController
import com.britera.music.theme.electricViolet
import com.britera.music.theme.midnight
import com.britera.music.theme.surfaceDark
import com.britera.music.theme.textMuted
import com.britera.music.ui.components.MiniPlayer
import com.britera.music.ui.screens.AudioQualityDialog
import com.britera.music.ui.screens.HomeScreen
import com.britera.music.ui.screens.LibraryScreen
import com.britera.music.ui.screens.NowPlayingScreen
import com.britera.music.ui.screens.PlaylistDetailScreen
import com.britera.music.ui.screens.QueueLyricsScreen
import com.britera.music.ui.screens.SearchScreen
import com.britera.music.ui.screens.SettingsScreen
import com.britera.music.ui.screens.SplashOnboardingScreen

/**
 * Holds no parameters and owns all navigation state itself, so nothing outside this function can
 * open a tab or overlay; every screen below only reports events through its callbacks.
 */
@Composable
fun MainAppScreen() {
    val context = LocalContext.current
    // remember keeps the controller reference fixed across recompositions, so getInstance runs
    // once per composition rather than on every state change.
    val musicController = remember { MusicController.getInstance(context) }

    // collectAsState without an initial value only exists for StateFlow, so each of these four is
    // a StateFlow; any new value recomposes this function and the children that read it.
    val playerState by musicController.playerState.collectAsState()
    val currentLyrics by musicController.currentLyrics.collectAsState()
    val likedSongs by musicController.likedSongs.collectAsState()
    val userPlaylists by musicController.playlists.collectAsState()

    // Navigation and UI states
    var selectedTab by remember { mutableIntStateOf(0) }
    // A non-null playlist takes over the content area from the tab screens, and it also removes
    // the highlight from every tab while it is set.
    var selectedPlaylist by remember { mutableStateOf<Playlist?>(null) }
    // Opened only from the mini-player's expand action and closed only by the Now Playing back
    // action; opening the queue or lyrics leaves it true.
    var isNowPlayingVisible by remember { mutableStateOf(false) }
    var isQueueLyricsVisible by remember { mutableStateOf(false) }
    // Read once as the starting tab of the queue and lyrics screen, so each open action must set
    // it before making that screen visible.
    var queueLyricsInitialTab by remember { mutableIntStateOf(0) } // 0 queue, 1 lyrics
    // Set to true from both the settings screen and the Now Playing screen, so one dialog serves
    // both places.
    var isQualityDialogVisible by remember { mutableStateOf(false) }
    // This starts true, so the splash shows at launch until its button finishes it.
    var isSplashVisible by remember { mutableStateOf(true) }

    // Because this is an if/else, nothing in the scaffold is composed until the splash finishes,
    // though the controller and its flows are already being collected above.
    if (isSplashVisible) {
        SplashOnboardingScreen(onFinish = { isSplashVisible = false })
    } else {
        // safeDrawingPadding keeps the whole scaffold, bottom bar included, out of the system bars
        // and cutouts.
        Scaffold(
            modifier = Modifier
                .fillMaxSize()
                .safeDrawingPadding(),
            bottomBar = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Mini-player above the navigation bar while a song is loaded and no full-screen player is open
                    if (playerState.currentSong != null && !isNowPlayingVisible && !isQueueLyricsVisible) {
                        // Appears only when a song is loaded and both full-screen overlays are
                        // closed, so the bottom bar grows and shrinks with it, and the content
                        // box's bottom padding follows.
                        MiniPlayer(
                            state = playerState,
                            onTogglePlay = { musicController.togglePlayPause() },
                            onSkipNext = { musicController.skipToNext() },
                            onSkipPrevious = { musicController.skipToPrevious() },
                            onRewind10Sec = { musicController.rewind10Seconds() },
                            onExpand = { isNowPlayingVisible = true }
                        )
                    }

                    // All four items share the same colours; an item is selected only when its
                    // index matches and no playlist is open, and each click also clears the
                    // playlist. For example, on Library (2) opening a playlist leaves no item
                    // highlighted, and tapping Library again keeps the tab at 2 but closes the
                    // playlist.
                    NavigationBar(
                        containerColor = surfaceDark,
                        tonalElevation = 8.dp
                    ) {
                        // Home Tab
                        NavigationBarItem(
                            selected = selectedTab == 0 && selectedPlaylist == null,
                            onClick = {
                                selectedTab = 0
                                selectedPlaylist = null
                            },
                            icon = {
                                Icon(
                                    imageVector = Icons.Rounded.Home,
                                    contentDescription = "Home"
                                )
                            },
                            label = {
                                Text("Home", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = electricViolet,
                                selectedTextColor = electricViolet,
                                indicatorColor = electricViolet.copy(alpha = 0.2f),
                                unselectedIconColor = textMuted,
                                unselectedTextColor = textMuted
                            )
                        )

                        // Search Tab
                        NavigationBarItem(
                            selected = selectedTab == 1 && selectedPlaylist == null,
                            onClick = {
                                selectedTab = 1
                                selectedPlaylist = null
                            },
                            icon = {
                                Icon(
                                    imageVector = Icons.Rounded.Search,
                                    contentDescription = "Search"
                                )
                            },
                            label = {
                                Text("Search", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = electricViolet,
                                selectedTextColor = electricViolet,
                                indicatorColor = electricViolet.copy(alpha = 0.2f),
                                unselectedIconColor = textMuted,
                                unselectedTextColor = textMuted
                            )
                        )

                        // Library Tab
                        NavigationBarItem(
                            selected = selectedTab == 2 && selectedPlaylist == null,
                            onClick = {
                                selectedTab = 2
                                selectedPlaylist = null
                            },
                            icon = {
                                Icon(
                                    imageVector = Icons.Rounded.LibraryMusic,
                                    contentDescription = "Library"
                                )
                            },
                            label = {
                                Text("Library", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = electricViolet,
                                selectedTextColor = electricViolet,
                                indicatorColor = electricViolet.copy(alpha = 0.2f),
                                unselectedIconColor = textMuted,
                                unselectedTextColor = textMuted
                            )
                        )

                        // Settings Tab
                        NavigationBarItem(
                            selected = selectedTab == 3 && selectedPlaylist == null,
                            onClick = {
                                selectedTab = 3
                                selectedPlaylist = null
                            },
                            icon = {
                                Icon(
                                    imageVector = Icons.Rounded.Settings,
                                    contentDescription = "Settings"
                                )
                            },
                            label = {
                                Text("Settings", fontWeight = FontWeight.Bold, fontSize = 12.sp)
                            },
                            colors = NavigationBarItemDefaults.colors(
                                selectedIconColor = electricViolet,
                                selectedTextColor = electricViolet,
                                indicatorColor = electricViolet.copy(alpha = 0.2f),
                                unselectedIconColor = textMuted,
                                unselectedTextColor = textMuted
                            )
                        )
                    }
                }
            },
            containerColor = midnight
        ) { innerPadding ->
            
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(bottom = innerPadding.calculateBottomPadding())
            ) {
                // Determine if nested views like PlaylistDetailScreen are active
                if (selectedPlaylist != null) {
                    // A delegated var cannot be smart-cast, so the !! rests on the null check just
                    // above in the same composition. Play all starts the given songs as a queue
                    // from index 0, and back clears the playlist to reveal the tab that was
                    // selected before.
                    PlaylistDetailScreen(
                        playlist = selectedPlaylist!!,
                        playerState = playerState,
                        onSongClick = { musicController.playSong(it) },
                        onPlayAllClick = { songs -> musicController.playQueue(songs, 0) },
                        onToggleLike = { musicController.toggleLike(it) },
                        onBackClick = { selectedPlaylist = null }
                    )
                } else {
                    // Otherwise the selected tab's screen
                    when (selectedTab) {
                        // The Home settings shortcut only switches the tab; a playlist tapped here
                        // opens the detail page in place of the tab content.
                        0 -> HomeScreen(
                            playerState = playerState,
                            onSongClick = { song -> musicController.playSong(song) },
                            onPlaylistClick = { selectedPlaylist = it },
                            onSettingsClick = { selectedTab = 3 },
                            onToggleLike = { musicController.toggleLike(it) }
                        )
                        
                        // Search only plays or likes single songs and changes no navigation state.
                        1 -> SearchScreen(
                            playerState = playerState,
                            onSongClick = { musicController.playSong(it) },
                            onToggleLike = { musicController.toggleLike(it) }
                        )
                        
                        // Library draws from the collected user playlists and liked songs, and
                        // opening a playlist here uses the same detail page as Home.
                        2 -> LibraryScreen(
                            userPlaylists = userPlaylists,
                            likedSongs = likedSongs,
                            onPlaylistClick = { selectedPlaylist = it }
                        )
                        
                        // Picking a quality here does not change it directly but opens the shared
                        // dialog; back returns to Home (tab 0).
                        3 -> SettingsScreen(
                            selectedQuality = playerState.selectedQuality,
                            onSelectQuality = { isQualityDialogVisible = true },
                            onBack = { selectedTab = 0 }
                        )
                    }
                }

                // Overlays drawn above the tab content
                // 1. Now Playing Screen
                AnimatedVisibility(
                    visible = isNowPlayingVisible,
                    enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Slides up from the bottom over the tab content. The like action does nothing
                    // when no song is loaded. Queue and lyrics open the same overlay, differing
                    // only in the tab index set first, for example lyrics sets 1 and then shows
                    // the screen. The quality action shows the dialog above this screen.
                    NowPlayingScreen(
                        playerState = playerState,
                        onTogglePlay = { musicController.togglePlayPause() },
                        onSkipNext = { musicController.skipToNext() },
                        onSkipPrevious = { musicController.skipToPrevious() },
                        onSeekTo = { musicController.seekTo(it) },
                        onToggleShuffle = { musicController.toggleShuffle() },
                        onToggleRepeat = { musicController.toggleRepeat() },
                        onToggleLike = {
                            playerState.currentSong?.let { musicController.toggleLike(it) }
                        },
                        onOpenQueue = {
                            queueLyricsInitialTab = 0
                            isQueueLyricsVisible = true
                        },
                        onOpenLyrics = {
                            queueLyricsInitialTab = 1
                            isQueueLyricsVisible = true
                        },
                        onOpenQuality = { isQualityDialogVisible = true },
                        onBackClick = { isNowPlayingVisible = false }
                    )
                }

                // 2. Queue & Lyrics Full-screen
                AnimatedVisibility(
                    visible = isQueueLyricsVisible,
                    enter = slideInHorizontally(initialOffsetX = { it }) + fadeIn(),
                    exit = slideOutHorizontally(targetOffsetX = { it }) + fadeOut(),
                    modifier = Modifier.fillMaxSize()
                ) {
                    // Declared after Now Playing, so it draws over it and slides in from the
                    // right; closing it reveals Now Playing again, since that flag was left on.
                    // Tapping a queue entry replays the queue as it is at tap time, starting from
                    // that index, and a lyric line seeks to its timestamp in milliseconds.
                    QueueLyricsScreen(
                        playerState = playerState,
                        currentLyrics = currentLyrics,
                        initialTabIndex = queueLyricsInitialTab,
                        onSelectQueueIndex = { index -> musicController.playQueue(playerState.queue, index) },
                        onSeekLyricsTo = { tsMs -> musicController.seekTo(tsMs) },
                        onClearQueue = { musicController.clearQueueExceptCurrent() },
                        onToggleShuffle = { musicController.toggleShuffle() },
                        onToggleRepeat = { musicController.toggleRepeat() },
                        onToggleLike = { playerState.currentSong?.let { musicController.toggleLike(it) } },
                        onBackClick = { isQueueLyricsVisible = false }
                    )
                }

                // 3. Audio quality chooser dialog
                AnimatedVisibility(
                    visible = isQualityDialogVisible,
                    enter = slideInVertically(initialOffsetY = { it }) + fadeIn(),
                    exit = slideOutVertically(targetOffsetY = { it }) + fadeOut(),
                    modifier = Modifier.align(Alignment.BottomCenter)
                ) {
                    // Last in the box, so it draws above both full-screen overlays, and it is
                    // aligned to the bottom centre instead of filling the screen. Choosing a
                    // quality sends it to the controller and then closes; the shown quality comes
                    // from the player state, so it changes only once the controller publishes the
                    // new value. Dismissing closes it with no change.
                    AudioQualityDialog(
                        currentQuality = playerState.selectedQuality,
                        onQualitySelected = { quality ->
                            musicController.setAudioQuality(quality)
                            isQualityDialogVisible = false
                        },
                        onDismiss = { isQualityDialogVisible = false }
                    )
                }
            }
        }
    }
}
