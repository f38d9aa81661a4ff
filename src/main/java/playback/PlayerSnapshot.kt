package playback

import com.google.android.exoplayer2.MediaMetadata

/**
 * The player's state that a listener event hands on: the [current] metadata of what plays.
 */
class PlayerSnapshot(val current: MediaMetadata)
