/*
 * Wraps a single MediaPlayer in a process-wide singleton and exposes play, restore, pause, seek
 * and speed controls for tracks. Each play or restore call first sets the trackPlayed and
 * trackRestored flags, then resets the player, sets a data source and prepares it. The shared
 * onPrepared listener reads those flags to decide whether to start playback, wait paused at a
 * saved position, or stop. State changes are reported to playerListener, and callback is asked to
 * rebuild the notification. The object also reads and writes track rows in the local database
 * through DataBaseClient.
 */
package br.com.evbevio.player

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import br.com.evbevio.model.Track
import br.com.evbevio.persistence.DataBaseClient
import br.com.evbevio.persistence.entity.TrackEntity
import br.com.evbevio.util.MUDOU_VELOCIDADE
import br.com.evbevio.util.TOCOU_FAIXA
import br.com.evbevio.util.logEventWithParams
import br.com.evbevio.util.logEvent

object PlayerManager {

    /**
     * Kept by this object rather than read from MediaPlayer; onPrepared, stop, pauseOrResume, the
     * restore path and setPlayerState all change it.
     */
    @JvmField var playerState: PlayerState = PlayerState.STOPPED
    @JvmField var playerListener: PlayerListener? = null
    /**
     * Selects the paused-at-saved-position branch in onPrepared, which is checked only when
     * trackPlayed is false.
     */
    private var trackRestored: Boolean = false
    /**
     * True from a play request until onPrepared starts playback; onCompletion sets it again, which
     * blocks a repeated completion report and makes the next prepare start playing.
     */
    @JvmField var trackPlayed: Boolean = false
    @JvmField var trackPlay: Track? = null
    private var callback: PlayerManagerCallback? = null
    private var albumId: Int = 0
    /**
     * Last requested rate, reapplied after every start because controlSpeed changes MediaPlayer
     * only while it is playing.
     */
    private var speed: Float = 1f
    /**
     * Position in ms, either saved on pause or passed in as the restore point; resume and the
     * restore branch of onPrepared both seek to it.
     */
    private var length: Int = 0

    /**
     * Assigned by initialize; each call to initialize replaces it with a new instance whose
     * listeners are bound to that instance.
     */
    lateinit var mediaPlayer: MediaPlayer

    enum class PlayerState {
        STOPPED, PAUSED, PLAYING
    }

    init {
        initialize()
    }

    fun initialize() {
        val newMediaPlayer = MediaPlayer()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Resets the stored speed to 1, and applies it only to whichever mediaPlayer is
            // currently playing.
            controlSpeed(1f)
        }
        // On API 21 and above the player is routed as media/music through AudioAttributes; older
        // versions set the music stream type directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            newMediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build()
            )
        } else {
            newMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }
        newMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                // trackPlayed is checked first, so a play request wins over a leftover
                // trackRestored flag.
                if (trackPlayed) {
                    newMediaPlayer.start()
                    playerState = PlayerState.PLAYING
                    playerListener?.payerPrepared()
                    trackPlayed = false

                    // Playback params take effect only while playing, so the stored rate is
                    // reapplied right after start.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        controlSpeed(speed)
                    }
                } else if (trackRestored) {
                    // A restored track waits, paused, at its saved position: play resumes there.
                    newMediaPlayer.seekTo(length)
                    playerState = PlayerState.PAUSED
                    playerListener?.payerPrepared()
                } else {
                    newMediaPlayer.stop()
                    playerState = PlayerState.STOPPED
                    playerListener?.payerPrepared()
                }
            }
        })
        newMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                // Reported only in PLAYING state and once per play: setting trackPlayed stops a
                // repeat, and reset leaves the player idle, ready for the next setDataSource.
                if (playerState == PlayerState.PLAYING) {
                    if (!trackPlayed) {
                        trackPlayed = true
                        newMediaPlayer.reset()
                        playerListener?.completeTrack()
                    }
                }

            }
        })
        mediaPlayer = newMediaPlayer
    }

    fun getPlayerListener(): PlayerListener? = playerListener

    fun setPlayerListener(playerListener: PlayerListener?) {
        this.playerListener = playerListener
    }

    fun getTrackPlay(): Track? = trackPlay

    fun setTrackPlay(trackPlay: Track?) {
        this.trackPlay = trackPlay
    }

    fun getTrackRestored(): Boolean = trackRestored

    fun setTrackRestored(trackRestored: Boolean) {
        this.trackRestored = trackRestored
    }

    fun getPlayerState(): PlayerState = playerState

    fun setPlayerState(playerState: PlayerState) {
        this.playerState = playerState
    }

    fun getSpeed(): Float = speed

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    fun getTrackPlayed(): Boolean = trackPlayed

    fun setTrackPlayed(trackPlayed: Boolean) {
        this.trackPlayed = trackPlayed
    }

    fun getAlbumId(): Int = albumId

    fun setAlbumId(albumId: Int) {
        this.albumId = albumId
    }

    fun getCallback(): PlayerManagerCallback? = callback

    fun setCallback(callback: PlayerManagerCallback?) {
        this.callback = callback
    }

    /**
     * The state becomes STOPPED and the listener is notified even when nothing was playing.
     */
    fun stop() {
        if (mediaPlayer.isPlaying) mediaPlayer.stop()
        playerState = PlayerState.STOPPED
        playerListener?.payerPrepared()
    }

    /**
     * Loads a track at a saved position (ms) without setting trackPlayed; onPrepared seeks there
     * and reports the state as PAUSED.
     */
    fun setTrackRestored(track: Track, seekBar : Int, albumId: Int) {
        this.trackPlay = track
        trackRestored = true
        this.albumId = albumId
        try {
            mediaPlayer.reset()
            playerListener?.playerPaused()
            mediaPlayer.setDataSource(track.media_url)
            mediaPlayer.prepareAsync()
            // This is also where the first pauseOrResume seeks to; for example, seekBar 42000
            // resumes at 42 s.
            length = seekBar
            // Stays STOPPED until onPrepared switches it to PAUSED; an exception thrown earlier
            // leaves the previous state unchanged.
            playerState = PlayerState.STOPPED
        } catch (e: Exception) {
            e.printStackTrace()
            playerListener?.errorExecuteTrack(track)
        }
    }

    fun setPlayerManagerCallback(callback: PlayerManagerCallback) {
        this.callback = callback
    }

    /**
     * Synchronous: callers run it off the main thread. The stored row of the track in the album,
     * whatever its section, is passed to callback, or null when there is none.
     */
    fun getTrackLocalDB(trackId: Int, albumId: Int?, callback: (Track?) -> Unit) {
        // A null albumId skips the query entirely, so callback receives null.
        val trackEntity: TrackEntity? = albumId?.let {
            DataBaseClient.dataBase()
                .trackDao()
                .getByAlbumId(it)
                .firstOrNull { entity -> entity.id == trackId }
        }
        callback(trackEntity?.toTrack())
    }

    /**
     * Synchronous: callers run it off the main thread. The row is written with REPLACE, so it is
     * inserted when missing.
     */
    fun updateTrackLocalDB(track: Track, sectionId: Int, albumId: Int) {
        DataBaseClient.dataBase().trackDao().let {
            // sectionId and albumId come from the arguments, not from the track.
            it.insert(TrackEntity(track.id,
                track.title,
                track.duration,
                track.media,
                track.description,
                track.selected,
                track.dowloaded,
                track.media_url,
                track.playable,
                track.favorite,
                track.heard,
                sectionId,
                albumId))
        }
    }

    fun playTrack(track: Track, albumId: Int) {
        this.trackPlay = track
        // trackPlayed makes onPrepared start playback, and clearing trackRestored keeps the
        // restore branch from matching.
        trackPlayed = true
        trackRestored = false
        this.albumId = albumId
        try {
            mediaPlayer.reset()
            playerListener?.playerPlay()
            mediaPlayer.setDataSource(track.media_url)
            // Asynchronous: playback begins in onPrepared, so playerPlay above fires before any
            // sound starts.
            mediaPlayer.prepareAsync()
            callback?.buildNotification(PlayerService.ACTION_PLAY)
            logEventWithParams(TOCOU_FAIXA, track.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            playerListener?.errorExecuteTrack(track)
        }
    }

    fun playTrackOffline(path: String, track: Track) {
        this.trackPlay = track
        trackPlayed = true
        trackRestored = false
        try {
            mediaPlayer.reset()
            playerListener?.playerPlay()
            mediaPlayer.setDataSource(path)
            // Blocks until the local file is prepared, unlike the streaming path in playTrack.
            mediaPlayer.prepare()
            startPlayerService()
            callback?.buildNotification(PlayerService.ACTION_PLAY)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                controlSpeed(speed)
            }
            logEventWithParams(TOCOU_FAIXA, track.id.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            playerListener?.errorExecuteTrack(track)
        }
    }

    /**
     * The branch is chosen by MediaPlayer.isPlaying, not by playerState. Pausing saves
     * currentPosition into length, and resuming seeks back to it, so a restored track continues
     * from its seekBar value. refreshNotification only decides whether callback rebuilds the
     * notification.
     */
    fun pauseOrResume(refreshNotification: Boolean = false) {
        try {
            if (mediaPlayer.isPlaying) {
                this.playerState = PlayerState.PAUSED
                mediaPlayer.pause()
                this.length = mediaPlayer.currentPosition
                playerListener?.playerPaused()
                if (refreshNotification) {
                    callback?.buildNotification(PlayerService.ACTION_PAUSE)
                }
            } else {
                this.playerState = PlayerState.PLAYING
                mediaPlayer.seekTo(length)
                mediaPlayer.start()
                playerListener?.playerPlay()
                if (refreshNotification) {
                    callback?.buildNotification(PlayerService.ACTION_PLAY)
                }
            }
            // This has an effect only on the resume branch, because controlSpeed skips a player
            // that is paused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                controlSpeed(speed)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            playerListener?.errorExecuteTrack(trackPlay)
        }
    }

    fun rewind() {
        try {
            // Steps back 10000 ms; for example, from 25000 it seeks to 15000. Errors are only
            // printed.
            mediaPlayer.seekTo(mediaPlayer.currentPosition - 10000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun foward() {
        try {
            // Jumps 10000 ms ahead; for example, from 65000 it seeks to 75000.
            mediaPlayer.seekTo(mediaPlayer.currentPosition + 10000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The speed is always stored but applied only while playing; otherwise it waits to be
     * reapplied after the next start or resume. Setting playbackParams requires API 23, which the
     * callers check.
     */
    fun controlSpeed(speed: Float) {
        this.speed = speed
        try {
            if (mediaPlayer.isPlaying) {
                mediaPlayer.playbackParams = mediaPlayer.playbackParams.setSpeed(speed)
                logEvent(MUDOU_VELOCIDADE + ":" + speed)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
