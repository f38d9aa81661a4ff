/*
 * Turns a finished subtitle download into a playback request for the sheet's listener.
 */
package com.dorroro.stream.ui

import androidx.lifecycle.Observer
import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.persistence.entities.StreamEntity
import playback.PlaybackRequest

/**
 * Plays a downloaded subtitle: hands the (resolved) stream with the subtitle's address to the
 * sheet's listener, then closes the sheet.
 */
class DownloadResultObserver(private val sheet: SubtitlesBottomSheet) : Observer<Pair<StreamEntity, DownloadResponse>> {
    override fun onChanged(value: Pair<StreamEntity, DownloadResponse>) {
        // Without an entity, the title falls back to the stream's file name and playback starts at
        // 0.
        val entity = sheet.viewModel.entityState.value
        val request = PlaybackRequest(
            value.first,
            entity?.let { TitleUtil.getTitle(it) } ?: value.first.fileName,
            null,
            entity?.userAction?.position ?: 0L
        )
        request.mediaEntity = entity
        // The download's link becomes the subtitle URL that the player intent passes on.
        request.subtitleUrl = value.second.link
        request.subtitleLanguage = value.second.languageCode
        // With no listener nothing plays, but the sheet still closes.
        sheet.listener?.onPlay(request)
        sheet.dismiss()
    }
}
