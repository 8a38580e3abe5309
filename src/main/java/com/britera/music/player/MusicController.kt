/*
 * Wraps one ExoPlayer and exposes playback, queue, liked songs, history, playlists and lyrics as
 * read-only StateFlows for the UI. Commands such as playQueue update the state first, then hand a
 * single media item to the player and start a lyrics fetch. The player listener feeds back
 * playing, buffering, duration and end-of-track events. End-of-track goes through handleSongEnded,
 * which applies the repeat mode. While audio plays, a coroutine polls the position every 250 ms.
 */
package com.britera.music.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.britera.music.model.AudioQuality
import com.britera.music.model.Lyrics
import com.britera.music.model.PlayerState
import com.britera.music.model.Playlist
import com.britera.music.model.RepeatMode
import com.britera.music.model.Song
import com.britera.music.network.LyricsRepository
import com.britera.music.network.MusicRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Instances come only from getInstance, because the constructor is private.
 */
class MusicController private constructor(private val context: Context) {

    /**
     * Assigned once by initPlayer during construction, and callers reach it through safe calls.
     */
    var exoPlayer: ExoPlayer? = null
        private set

    private val scope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Kept so the running poll loop can be cancelled before another starts, which leaves at most
     * one loop writing positions.
     */
    private var progressTrackerJob: Job? = null
    /**
     * Held so a new song's lyrics fetch can cancel the previous song's fetch.
     */
    private var lyricsJob: Job? = null

    // States
    private val _playerState = MutableStateFlow(
        PlayerState(
            currentSong = MusicRepository.getCuratedTrendingSongs().firstOrNull(),
            queue = MusicRepository.getCuratedTrendingSongs(),
            currentQueueIndex = 0,
            selectedQuality = AudioQuality.LOSSLESS
        )
    )
    val playerState: StateFlow<PlayerState> = _playerState.asStateFlow()

    private val _currentLyrics = MutableStateFlow<Lyrics?>(null)
    val currentLyrics: StateFlow<Lyrics?> = _currentLyrics.asStateFlow()

    /**
     * Seeded from indexes 0, 1 and 4 of the curated trending list, so construction needs at least
     * five curated songs or it throws IndexOutOfBoundsException.
     */
    private val _likedSongs = MutableStateFlow<List<Song>>(listOf(
        MusicRepository.getCuratedTrendingSongs()[0],
        MusicRepository.getCuratedTrendingSongs()[1],
        MusicRepository.getCuratedTrendingSongs()[4]
    ))
    val likedSongs: StateFlow<List<Song>> = _likedSongs.asStateFlow()

    /**
     * Most recent first; playQueue moves a replayed song to the front and caps the list at 50.
     */
    private val _historySongs = MutableStateFlow<List<Song>>(listOf(
        MusicRepository.getCuratedTrendingSongs()[0],
        MusicRepository.getCuratedTrendingSongs()[1]
    ))
    val historySongs: StateFlow<List<Song>> = _historySongs.asStateFlow()

    private val _playlists = MutableStateFlow<List<Playlist>>(MusicRepository.getCuratedPlaylists())
    val playlists: StateFlow<List<Playlist>> = _playlists.asStateFlow()

    /**
     * Declared after every property initializer, so the listener installed by initPlayer finds the
     * state flows already created.
     */
    init {
        initPlayer()
    }

    private fun initPlayer() {
        exoPlayer = ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_OFF
            playWhenReady = false

            addListener(object : Player.Listener {
                // The position poll runs only while audio is actually playing, so a paused player
                // causes no updates.
                override fun onIsPlayingChanged(playing: Boolean) {
                    _playerState.update { it.copy(isPlaying = playing) }
                    if (playing) startProgressTracker() else stopProgressTracker()
                }

                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_BUFFERING -> _playerState.update { it.copy(isBuffering = true) }
                        Player.STATE_READY -> {
                            _playerState.update {
                                it.copy(
                                    isBuffering = false,
                                    durationMs = this@apply.duration.coerceAtLeast(0L),
                                    currentPositionMs = this@apply.currentPosition.coerceAtLeast(0L)
                                )
                            }
                        }
                        Player.STATE_ENDED -> {
                            _playerState.update { it.copy(isBuffering = false) }
                            // The player itself is left at REPEAT_MODE_OFF, so looping and queue
                            // advance all happen here.
                            handleSongEnded()
                        }
                        Player.STATE_IDLE -> _playerState.update { it.copy(isBuffering = false) }
                    }
                }
            })
        }
    }

    fun playSong(song: Song) {
        // Find if song is in current queue, if not, add it
        val currentQueue = _playerState.value.queue.toMutableList()
        // Matching is by id, not object equality, so a copy with a different isLiked flag still
        // counts as the same song.
        val index = currentQueue.indexOfFirst { it.id == song.id }
        if (index == -1) {
            // A song not in the queue goes to the front, for example queue [A, B] plus C becomes
            // [C, A, B] playing index 0.
            currentQueue.add(0, song)
            playQueue(currentQueue, 0)
        } else {
            playQueue(currentQueue, index)
        }
    }

    fun playQueue(songs: List<Song>, startIndex: Int) {
        // An empty list or an out-of-range start index returns without changing anything.
        if (songs.isEmpty() || startIndex !in songs.indices) return

        val targetSong = songs[startIndex]

        // durationMs starts as the catalogue length in seconds times 1000, e.g. 215 s becomes
        // 215000, until STATE_READY or the poll loop replaces it with the decoder's value.
        _playerState.update {
            it.copy(
                currentSong = targetSong,
                currentPositionMs = 0,
                durationMs = targetSong.durationSeconds * 1000,
                queue = songs,
                currentQueueIndex = startIndex,
                isBuffering = true
            )
        }

        // Add to history
        val currentHistory = _historySongs.value.toMutableList()
        // Removing any entry with the same id before prepending keeps each song once in history,
        // at its latest play.
        currentHistory.removeAll { it.id == targetSong.id }
        currentHistory.add(0, targetSong)
        _historySongs.value = currentHistory.take(50)

        val mediaItem = MediaItem.Builder()
            .setUri(targetSong.streamUrl)
            .setMediaId(targetSong.id)
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(targetSong.title)
                    .setArtist(targetSong.artist)
                    .setAlbumTitle(targetSong.album)
                    .build()
            )
            .build()

        exoPlayer?.apply {
            // Only the target song is loaded, never the whole queue, so skipping and advancing
            // always rebuild through playQueue.
            setMediaItem(mediaItem)
            prepare()
            playWhenReady = true
        }

        // Retrieve synchronized lyrics for this song
        fetchLyricsForSong(targetSong)
    }

    private fun fetchLyricsForSong(song: Song) {
        // Old lyrics are cleared at once, and the previous song's fetch is cancelled, so its lines
        // never show against the new one.
        _currentLyrics.value = null // clear while loading
        lyricsJob?.cancel()
        lyricsJob = scope.launch {
            val lyrics = LyricsRepository.fetchLyrics(
                song.title,
                song.artist,
                song.durationSeconds
            )
            _currentLyrics.value = lyrics
        }
    }

    /**
     * Pauses while playing; otherwise resumes, or reloads the current song if the player has
     * nothing prepared.
     */
    fun togglePlayPause() {
        val player = exoPlayer ?: return
        if (player.isPlaying) {
            player.pause()
        } else {
            // At startup the state already names a song but the player is idle, so the first
            // toggle goes through playSong, which restarts from position 0 and fetches lyrics
            // again.
            if (player.playbackState == Player.STATE_IDLE && _playerState.value.currentSong != null) {
                // Prepare and play if idle but song is set
                _playerState.value.currentSong?.let { playSong(it) }
            } else {
                player.play()
            }
        }
    }

    fun skipToNext() {
        val state = _playerState.value
        if (state.queue.isEmpty()) return

        val nextIndex = if (state.isShuffle) {
            // Shuffle picks any index uniformly, including the current one, so the same song can
            // repeat.
            state.queue.indices.random()
        } else {
            (state.currentQueueIndex + 1) % state.queue.size
        }
        playQueue(state.queue, nextIndex)
    }

    fun skipToPrevious() {
        val state = _playerState.value
        if (state.queue.isEmpty()) return

        // If current song has played over 3s, seek to 0 instead of jumping back
        if (state.currentPositionMs > 3000) {
            seekTo(0)
            return
        }

        // Wraps backward, so index 0 goes to the last song.
        val prevIndex = if (state.currentQueueIndex - 1 < 0) {
            state.queue.size - 1
        } else {
            state.currentQueueIndex - 1
        }
        playQueue(state.queue, prevIndex)
    }

    fun rewind10Seconds() {
        val current = _playerState.value.currentPositionMs
        // For example 25000 gives 15000, while 7000 clamps to 0.
        seekTo((current - 10000).coerceAtLeast(0))
    }

    fun seekTo(positionMs: Long) {
        exoPlayer?.seekTo(positionMs)
        // State is set right away so the UI shows the new position before the next poll.
        _playerState.update { it.copy(currentPositionMs = positionMs) }
    }

    fun toggleShuffle() {
        // Only skipToNext reads this flag; the queue order itself is left as it is.
        _playerState.update { it.copy(isShuffle = !it.isShuffle) }
    }

    fun toggleRepeat() {
        val current = _playerState.value.repeatMode
        // Cycles OFF, ALL, ONE, then back to OFF.
        val nextMode = when (current) {
            RepeatMode.OFF -> RepeatMode.ALL
            RepeatMode.ALL -> RepeatMode.ONE
            RepeatMode.ONE -> RepeatMode.OFF
        }
        _playerState.update { it.copy(repeatMode = nextMode) }
    }

    fun setAudioQuality(quality: AudioQuality) {
        // Only records the choice in player state.
        _playerState.update { it.copy(selectedQuality = quality) }
    }

    fun addToQueue(song: Song) {
        // Duplicates are allowed, and the current index stays the same because the song is
        // appended at the end.
        val newQueue = _playerState.value.queue + song
        _playerState.update { it.copy(queue = newQueue) }
    }

    /**
     * Playback and currentSong stay the same; only the queue and the index change.
     */
    fun removeFromQueue(index: Int) {
        val state = _playerState.value
        if (index !in state.queue.indices) return
        val newQueue = state.queue.toMutableList()
        newQueue.removeAt(index)

        // adjust current index if needed
        val newIndex = when {
            // Removing an earlier entry shifts the current one down, for example removing 1 while
            // on 3 gives 2.
            index < state.currentQueueIndex -> state.currentQueueIndex - 1
            // The same index then points at the following song, clamped when the last entry is
            // removed: removing 4 of 5 gives 3, and an emptied queue gives -1.
            index == state.currentQueueIndex -> index.coerceAtMost(newQueue.size - 1)
            else -> state.currentQueueIndex
        }
        _playerState.update { it.copy(queue = newQueue, currentQueueIndex = newIndex) }
    }

    fun clearQueueExceptCurrent() {
        val currentSong = _playerState.value.currentSong ?: return
        _playerState.update { it.copy(queue = listOf(currentSong), currentQueueIndex = 0) }
    }

    // Favorites/Likes
    fun toggleLike(song: Song) {
        // Likes are keyed by id, and new likes go to the front as copies marked isLiked.
        val liked = _likedSongs.value.toMutableList()
        val existing = liked.any { it.id == song.id }
        if (existing) {
            liked.removeAll { it.id == song.id }
        } else {
            liked.add(0, song.copy(isLiked = true))
        }
        _likedSongs.value = liked

        // Sync state if playing song
        if (_playerState.value.currentSong?.id == song.id) {
            _playerState.update {
                // !existing is the song's new liked state; queue and history entries keep their
                // old flag.
                it.copy(currentSong = it.currentSong?.copy(isLiked = !existing))
            }
        }
    }

    /**
     * Reached only from STATE_ENDED in the player listener.
     */
    private fun handleSongEnded() {
        val repeat = _playerState.value.repeatMode
        when (repeat) {
            RepeatMode.ONE -> {
                seekTo(0)
                exoPlayer?.play()
            }
            RepeatMode.ALL -> {
                // Wraps to the start, or picks a random index when shuffle is on.
                skipToNext()
            }
            RepeatMode.OFF -> {
                val state = _playerState.value
                // Advances unless the last index just finished, for example index 4 of 5 stops
                // here.
                if (state.currentQueueIndex < state.queue.size - 1) {
                    skipToNext()
                } else {
                    _playerState.update { it.copy(isPlaying = false) }
                }
            }
        }
    }

    private fun startProgressTracker() {
        progressTrackerJob?.cancel()
        progressTrackerJob = scope.launch {
            while (isActive) {
                exoPlayer?.let { player ->
                    _playerState.update {
                        it.copy(
                            currentPositionMs = player.currentPosition.coerceAtLeast(0),
                            durationMs = if (player.duration > 0) player.duration else it.durationMs
                        )
                    }
                }
                delay(250)
            }
        }
    }

    private fun stopProgressTracker() {
        progressTrackerJob?.cancel()
        progressTrackerJob = null
    }

    companion object {
        @Volatile
        private var instance: MusicController? = null

        fun getInstance(context: Context): MusicController {
            return instance ?: synchronized(this) {
                instance ?: MusicController(context.applicationContext).also { instance = it }
            }
        }
    }
}
