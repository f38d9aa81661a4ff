package com.domain.network.api.tmdb.model

import com.google.gson.annotations.SerializedName

/**
 * A logo image of a movie or show as TMDB lists it under its images.
 */
data class Logo(
    @SerializedName("file_path") val filePath: String,
    @SerializedName("vote_count") val voteCount: Int,
    @SerializedName("aspect_ratio") val aspectRatio: Double
)
