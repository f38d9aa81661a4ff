/*
 * Accepts a Videos value and discards it without doing anything.
 */
package com.dorroro.detail.ui

import com.uwetrottmann.tmdb2.entities.Videos

object IgnoreVideosAction : (Videos) -> Unit {
    override fun invoke(videos: Videos) {}
}
