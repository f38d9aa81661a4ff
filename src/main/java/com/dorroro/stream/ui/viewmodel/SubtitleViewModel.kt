package com.dorroro.stream.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.k_2
import androidx.lifecycle.g0_2
import androidx.lifecycle.z_2
import base.BaseViewModel
import com.domain.network.api.openSubtitle.models.Data
import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.network.api.openSubtitle.models.Language
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.LoadLanguages
import com.domain.usecases.SearchSubtitles
import com.domain.usecases.SubtitleFileUseCase
import flows.FlowOperators
import kotlinx.coroutines.flow.m0_2
import livedata.SingleLiveEvent
import com.domain.persistence.entities.EntityBase

class SubtitleViewModel(
    val subtitleUseCase: SearchSubtitles,
    val fileUseCase: SubtitleFileUseCase,
    val languageUseCase: LoadLanguages,
    savedStateHandle: g0_2,
    sharedPreferences: SharedPreferences,
    context: Context
) : BaseViewModel() {
    val subtitleList = z_2<Pair<StreamEntity, List<Data>>>()
    val downloadResult = SingleLiveEvent<Pair<StreamEntity, DownloadResponse>>()

    val entityState = z_2<EntityBase>()
    val streamState = z_2<StreamEntity>()
    val languages = z_2<List<Language>>()

    init {
        // Both values must be present. Otherwise no subtitles are requested, and the stream and
        // entity states stay unset.
        val stream = savedStateHandle.a["streamEntity"] as StreamEntity?
        val entity = savedStateHandle.a["entity"] as EntityBase?
        if (stream != null && entity != null) {
            streamState.l(stream)
            entityState.l(entity)
            loadSubtitles(entity, stream)
        }
    }

    /**
     * Each call starts its own collection with a collector bound to the stream it was given.
     * Calling again with another stream does not stop an earlier collection.
     */
    fun loadSubtitles(entity: EntityBase, stream: StreamEntity) {
        val params = SearchSubtitles.Params(entity, stream)
        val subtitlesFlow = subtitleUseCase.execute(params)
        FlowOperators.launchIn(m0_2(SubtitleListCollector(this, stream), subtitlesFlow), k_2.o0(this))
    }
}
