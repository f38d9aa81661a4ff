/*
 * Declares four callbacks: update receives MediaMetadata, and clear, start and stop take no data.
 */
package database

import com.google.android.exoplayer2.MediaMetadata

/**
 * A listener that AccountActionHandler's merged player events (kinds 2 to 5) are sent to.
 */
interface DatabaseController {
    fun update(metadata: MediaMetadata)
    fun clear()
    fun start()
    fun stop()
}
