/*
 * Singleton Videos callback that ignores its argument, for places that need a listener but no
 * action.
 */
package com.dorroro.detail.ui

import com.uwetrottmann.tmdb2.entities.Videos
import kotlin.jvm.internal.Lambda

object VideosNoOpListener :
    Lambda<Unit>(1), (Videos) -> Unit {

    override fun invoke(videos: Videos) {
        // no-op
    }
}
