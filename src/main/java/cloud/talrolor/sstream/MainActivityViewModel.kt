/*
 * Exposes the main screen's state by combining the live category list from the database with one
 * update check run on the IO dispatcher. The state stays Empty until both sources have emitted.
 * After that, each category change produces a new Loaded value that carries the latest update
 * result.
 */
package cloud.talrolor.sstream

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import di.InstanceHolder
import com.domain.nativelib.NativeLib
import com.domain.persistence.MVDatabase
import com.domain.usecases.app.AppUpdateSource
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.stateIn
import javax.inject.Inject

@HiltViewModel
class MainActivityViewModel @Inject constructor (
    databaseHolder: InstanceHolder<MVDatabase>, checkUpdate: AppUpdateSource,
    nativeLib: NativeLib,
    @ApplicationContext context: Context
) : ViewModel() {
    /**
     * WhileSubscribed(5000) keeps the upstream alive for five seconds after the last collector
     * leaves, so a quick re-subscription does not restart it. After a longer gap, the flow
     * restarts and fetchUpdate runs again.
     */
    val uiState: StateFlow<UiState> = combine(
        databaseHolder.instance.categoryDao().observeAll(),
        flow { emit(checkUpdate.fetchUpdate()) }.flowOn(kotlinx.coroutines.Dispatchers.IO)
    ) { list, data ->
        UiState.Loaded(list, data)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), UiState.Empty)

    init {
        // Runs once for each ViewModel instance and passes the application context, not an
        // activity.
        nativeLib.sayHello(context)
    }
}
