/*
 * The stream, title, poster and start position make up the request's identity, and the media and
 * subtitle fields are set afterwards.
 */
package playback

import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.ParcelableEntity
import com.domain.persistence.entities.StreamEntity

/**
 * What to play: the stream [info] under [title], from [position] ms, with the movie or episode it
 * belongs to ([mediaEntity], for the watch history) and an optional subtitle file.
 */
data class PlaybackRequest(
    val info: StreamEntity,
    val title: String?,
    val posterUrl: String?,
    val position: Long,
) : ParcelableEntity() {
    /**
     * Properties in the body stay out of the data class's equals, hashCode, toString and copy, so
     * copy() drops them.
     */
    var mediaEntity: EntityBase? = null
    var subtitleUrl: String? = null
    var subtitleLanguage: String? = null

    /** The address to play: the resolved one, else the link itself. */
    val url: String
        get() = info.resolvedUrl ?: info.link
}
