/*
 * Backs the extension screen. providersFlow scans installed packages once per collection, while
 * uiProvidersFlow and the two update methods read and write the provider table through the DAO.
 */
package com.dorroro.extension.ui.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.ProviderEntity
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The extension apps: [providersFlow] finds the installed ones (content providers whose authority
 * starts with this app's package name), [uiProvidersFlow] gives the stored ones with their
 * selection.
 */
@HiltViewModel
class ExtensionViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: MVDatabase,
) : ViewModel() {

    /**
     * A cold flow: each collector triggers a new scan and receives exactly one list.
     */
    val providersFlow: Flow<List<ProviderEntity>> = flow {
        val packageManager = context.packageManager
        // queryContentProviders returns null rather than an empty list when nothing matches, hence
        // orEmpty. The dot in the prefix matters: with package name p, authority p.movies passes
        // but pmovies does not. This app's own providers are excluded.
        @Suppress("DEPRECATION")
        val providers = packageManager.queryContentProviders(null, 0, PackageManager.GET_META_DATA).orEmpty()
            .filter { it.packageName != context.packageName && it.authority?.startsWith("${context.packageName}.") == true }
            .map { ProviderEntity(authority = it.authority, name = it.loadLabel(packageManager).toString()) }
        emit(providers)
    }.flowOn(Dispatchers.IO)

    val uiProvidersFlow: Flow<List<ProviderEntity>> = database.providerDao().observeAll()

    /**
     * Suspends the caller until the insert has finished on Dispatchers.IO.
     */
    suspend fun updateAllProviders(providers: List<ProviderEntity>) = withContext(Dispatchers.IO) {
        database.providerDao().insertAll(providers)
    }

    fun updateProvider(entity: ProviderEntity) {
        // Fire and forget: the update runs in viewModelScope and is cancelled if the view model is
        // cleared first.
        viewModelScope.launch(Dispatchers.IO) { database.providerDao().update(entity) }
    }
}
