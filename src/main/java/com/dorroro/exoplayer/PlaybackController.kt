/*
 * Owns one ExoPlayer for a screen. The constructor builds it with an HTTP data source carrying the
 * given headers, routes its events to PlaybackListener, attaches it to the view and sets it to
 * auto-play. Callers then pass media through setMediaItem and must call release when done. After
 * release, player is null and setMediaItem does nothing.
 */
package com.dorroro.exoplayer

import android.content.Context
import com.dorroro.exoplayer.youtube.DoubleTapPlayerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.gms.cast.framework.CastContext

/**
 * Plays media items in [playerView] with ExoPlayer: HTTP requests carry [requestProperties], and
 * the first item starts at [startPositionMs] (C.TIME_UNSET: from the start). [castContext] is the
 * Cast session holder when Play Services has one.
 */
class PlaybackController(
    context: Context,
    private val listener: PlaybackListener,
    val playerView: DoubleTapPlayerView,
    requestProperties: MutableMap<String, String>,
    preferExtensionDecoders: Boolean,
    private val startPositionMs: Long,
    val castContext: CastContext?,
) {
    /** What the controller tells its screen. */
    interface PlaybackListener {
        fun onPlaybackFinished()
        fun onPlayerAttached(player: Player)
        fun handleUnsupportedCodec(trackType: Int)
        fun onPlayerError(exception: PlaybackException)
    }

    var player: Player? = null
        private set

    init {
        // Cross-protocol redirects are allowed so an http URL that redirects to https, or back,
        // still loads. The request properties are sent with every HTTP request.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setDefaultRequestProperties(requestProperties)
        // PREFER lets bundled extension decoders take precedence over platform decoders. ON uses
        // them only when no platform decoder fits.
        val renderers = DefaultRenderersFactory(context).setExtensionRendererMode(
            if (preferExtensionDecoders) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        )
        // DefaultDataSource reads local, content and asset URIs itself and hands http(s) URIs to
        // httpFactory.
        val exoPlayer = ExoPlayer.Builder(context, renderers)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, httpFactory)))
            .build()
        exoPlayer.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED) listener.onPlaybackFinished()
            }

            override fun onPlayerError(error: PlaybackException) = listener.onPlayerError(error)

            override fun onTracksChanged(tracks: Tracks) {
                for (type in intArrayOf(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO)) {
                    // Passing true counts tracks that exceed device capabilities as supported.
                    // Video is checked before audio and only the first unsupported type is
                    // reported, so a stream unsupported in both reports just video.
                    if (tracks.containsType(type) && !tracks.isTypeSupported(type, true)) {
                        listener.handleUnsupportedCodec(type)
                        return
                    }
                }
            }
        })
        // Set before any item is prepared, so playback begins as soon as the prepare in
        // setMediaItem has buffered enough.
        exoPlayer.playWhenReady = true
        player = exoPlayer
        playerView.player = exoPlayer
        // The listener is told only after the view holds the player, so it can rely on both.
        listener.onPlayerAttached(exoPlayer)
    }

    fun setMediaItem(mediaItem: MediaItem) {
        val player = player ?: return
        // C.TIME_UNSET selects the item's default position. Any other value seeks each newly set
        // item to startPositionMs; for example, 90000 starts it 90 s in.
        if (startPositionMs == C.TIME_UNSET) player.setMediaItem(mediaItem)
        else player.setMediaItem(mediaItem, startPositionMs)
        player.prepare()
    }

    fun release() {
        // Clearing player and the view's reference after release makes later setMediaItem calls
        // return early instead of touching a released player.
        player?.release()
        player = null
        playerView.player = null
    }
}
