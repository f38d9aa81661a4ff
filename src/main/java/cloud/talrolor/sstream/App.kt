/*
 * Provides WorkManager's configuration from the injected worker factory and, when the process
 * starts, installs a context-based initializer and then runs every injected startup hook. Hilt
 * fills both lateinit fields during super.onCreate(), so the hook loop, and any configuration
 * request made before injection, depend on that call having already run. StartupState.initialized
 * makes sure the global initializer slot is claimed at most once per process. Initializer.current
 * is shared global state, so a second claimant fails with IllegalStateException.
 */
package cloud.talrolor.sstream

import android.util.Log
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import appinit.AppInitializer
import di.LazyValue
import initializer.Initializer
import startup.ContextInitializer
import startup.StartupState
import support.SharedHolder
import workers.AppWorkerFactory
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject

@HiltAndroidApp
open class App : BaseApplication(), Configuration.Provider {
    @Inject
    lateinit var workerFactory: AppWorkerFactory
    @Inject
    lateinit var startupHooks: SharedHolder

    /**
     * Each read builds a new Configuration with its own two-thread executor. Reading it before
     * injection throws, because workerFactory is lateinit.
     */
    override val workManagerConfiguration: Configuration
        get() =
            Configuration.Builder()
                .setExecutor(Executors.newFixedThreadPool(2))
                .setMinimumLoggingLevel(Log.INFO)
                .setWorkerFactory(workerFactory)
                .build()

    override fun onCreate() {
        // This call must come first: Hilt injects workerFactory and startupHooks here, and the
        // loop below reads startupHooks.
        super.onCreate()

        // Registers the context-based initializer once; another one already set is an error.
        if (!StartupState.initialized.getAndSet(true)) {
            val contextInitializer = ContextInitializer(this)
            if (Initializer.initialized.get()) {
                throw IllegalStateException("Already initialized")
            }
            val current: AtomicReference<Initializer> = Initializer.current
            var set = true
            // The loop repeats only while compareAndSet fails and the slot still reads null. A
            // non-null value means another initializer is already installed, so set becomes false
            // and the loop stops.
            while (!current.compareAndSet(null, contextInitializer)) {
                if (current.get() != null) {
                    set = false
                    break
                }
            }
            if (!set) {
                throw IllegalStateException("Initializer was already set, possibly with a default during initialization")
            }
        }
        // Runs every startup hook.
        for (appInitializer in app.ui.ViewHelpers.lazyValues(startupHooks.source as LazyValue<*>) as List<AppInitializer>) {
            appInitializer.initialize()
        }
    }
}
