/*
 * A Videos consumer whose invoke ignores its argument and does nothing.
 */
package com.dorroro.detail.ui

import com.uwetrottmann.tmdb2.entities.Videos

object IgnoreVideosNoOpAction : (Videos) -> Unit {
    override fun invoke(videos: Videos) {}
}
