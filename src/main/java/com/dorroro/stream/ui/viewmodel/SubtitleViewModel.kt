/*
 * Searches subtitles for a stream, downloads a chosen subtitle file and loads the language list,
 * exposing each result as LiveData. Searching starts from init when saved state holds both a
 * stream and an entity; downloadFile and getLanguages are called on demand. Each request is
 * launched in viewModelScope, and Loading and Failure resources are passed to the base view
 * model's onLoading and onFailure.
 */
package com.dorroro.stream.ui.viewmodel

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import base.BaseViewModel
import com.domain.network.api.openSubtitle.models.Data
import com.domain.network.api.openSubtitle.models.DownloadResponse
import com.domain.network.api.openSubtitle.models.Language
import com.domain.persistence.entities.StreamEntity
import com.domain.usecases.LoadLanguages
import com.domain.usecases.SearchSubtitles
import com.domain.usecases.DownloadSubtitleAndResolveStream as SubtitleFileUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import flows.FlowOperators
import kotlinx.coroutines.flow.onEach
import livedata.SingleLiveEvent
import com.domain.persistence.entities.EntityBase
import resource.Resource

@HiltViewModel
class SubtitleViewModel @Inject constructor(
    val subtitleUseCase: SearchSubtitles,
    val fileUseCase: SubtitleFileUseCase,
    val languageUseCase: LoadLanguages,
    savedStateHandle: SavedStateHandle,
    sharedPreferences: SharedPreferences,
    @ApplicationContext context: Context
) : BaseViewModel() {
    /**
     * Pairs the searched stream with the subtitle entries returned for it.
     */
    val subtitleList = MutableLiveData<Pair<StreamEntity, List<Data>>>()
    val downloadResult = SingleLiveEvent<Pair<StreamEntity, DownloadResponse>>()

    val entityState = MutableLiveData<EntityBase>()
    val streamState = MutableLiveData<StreamEntity>()
    val languages = MutableLiveData<List<Language>>()

    init {
        // Both keys must be present; otherwise the state fields stay null, no search starts and,
        // unlike StreamViewModel, no error is set.
        val stream = savedStateHandle.get<Any>("streamEntity") as StreamEntity?
        val entity = savedStateHandle.get<Any>("entity") as EntityBase?
        if (stream != null && entity != null) {
            streamState.value = stream
            entityState.value = entity
            loadSubtitles(entity, stream)
        }
    }

    /**
     * Public so a search can be run again for another entity or stream; each call starts its own
     * collection.
     */
    fun loadSubtitles(entity: EntityBase, stream: StreamEntity) {
        val params = SearchSubtitles.Params(entity, stream)
        val subtitlesFlow = subtitleUseCase(params)
        FlowOperators.launchIn(subtitlesFlow.onEach(SubtitleListCollector(this, stream)), viewModelScope)
    }

    /** Downloads subtitle file [fileId] (resolving a premium [stream] too); the result lands in downloadResult. */
    fun downloadFile(fileId: Int, languageCode: String?, stream: StreamEntity) {
        val flow = fileUseCase(SubtitleFileUseCase.Params(fileId, stream))
        // A null language code becomes an empty string through orEmpty.
        FlowOperators.launchIn(flow.onEach(SubtitleDownloadHandler(this, languageCode.orEmpty())), viewModelScope)
    }

    /** Loads OpenSubtitles' languages into [languages]. */
    fun getLanguages() {
        // Languages need no input, so the use case is given Unit; the when statement sends Loading
        // and Failure to the base handlers and Success data into languages.
        FlowOperators.launchIn(languageUseCase(LoadLanguages.Params(Unit)).onEach {
            when (it) {
                is Resource.Loading -> onLoading(it)
                is Resource.Failure -> onFailure(it.error)
                is Resource.Success -> languages.value = it.data
            }
        }, viewModelScope)
    }
}
