/*
 * Builds an ExoPlayer MediaItem from string extras of an Intent, so one intent can describe
 * several items by giving each a different key suffix.
 */
package playerkit

import android.content.Intent
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.util.MimeTypes

/**
 * Reads a media item from the player's intent: the address, and the extras (each with the item's
 * suffix) for its title, MIME type and subtitle file.
 */
object MediaIntents {
    /**
     * Base names only, and callers append the item's suffix, so "title" with suffix "_2" reads the
     * extra "title_2".
     */
    const val TITLE_EXTRA = "title"
    const val MIME_TYPE_EXTRA = "mime_type"
    const val SUBTITLE_URI_EXTRA = "subtitle_uri"
    const val SUBTITLE_MIME_TYPE_EXTRA = "subtitle_mime_type"
    const val SUBTITLE_LANGUAGE_EXTRA = "subtitle_language"

    /**
     * A missing MIME type or title extra leaves that field of the item null.
     */
    fun createMediaItem(uri: Uri?, intent: Intent, extrasKeySuffix: String): MediaItem {
        val builder = MediaItem.Builder()
            .setUri(uri)
            .setMimeType(intent.getStringExtra(MIME_TYPE_EXTRA + extrasKeySuffix))
            .setMediaMetadata(MediaMetadata.Builder().setTitle(intent.getStringExtra(TITLE_EXTRA + extrasKeySuffix)).build())
        // A subtitle is attached only when its URI extra exists. Its MIME type defaults to WebVTT,
        // and the default selection flag lets the player pick it without the user choosing a
        // track.
        intent.getStringExtra(SUBTITLE_URI_EXTRA + extrasKeySuffix)?.let { subtitle ->
            builder.setSubtitleConfigurations(
                listOf(
                    MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle))
                        .setMimeType(intent.getStringExtra(SUBTITLE_MIME_TYPE_EXTRA + extrasKeySuffix) ?: MimeTypes.TEXT_VTT)
                        .setLanguage(intent.getStringExtra(SUBTITLE_LANGUAGE_EXTRA + extrasKeySuffix))
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                        .build()
                )
            )
        }
        return builder.build()
    }
}
