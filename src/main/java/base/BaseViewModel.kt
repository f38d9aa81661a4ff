/*
 * Counts loads with an atomic counter and publishes counts and failures with postValue, so
 * onLoading and onFailure may be called from any thread.
 */
package base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.concurrent.atomic.AtomicInteger
import resource.Resource

/**
 * A screen's view model: [loadingCount] counts the loads under way, [error] holds the last
 * failure.
 */
abstract class BaseViewModel : ViewModel() {
    val error = MutableLiveData<Throwable>()
    val loadingCount = MutableLiveData(0)
    private val loads = AtomicInteger()

    /**
     * Started adds one, any other Loading subtracts one but stops at 0: two starts then three ends
     * give 0, not -1.
     */
    open fun onLoading(loading: Resource.Loading) {
        loadingCount.postValue(
            if (loading is Resource.Loading.Started) loads.incrementAndGet()
            else loads.updateAndGet { maxOf(it - 1, 0) }
        )
    }

    open fun onFailure(throwable: Throwable) {
        error.postValue(throwable)
    }

    /** Forgets what the screen loaded, before it loads again; screens that page override it. */
    open fun reset() {}
}
