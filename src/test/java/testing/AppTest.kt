/*
 * A base for tests of the real App under Robolectric, on a landscape TV configuration. The test
 * servers start once per class, before any test runs. Before each test, the WorkManager singletons
 * are cleared so the test's App builds its own. settle lets main-looper work and background work
 * interleave until a condition holds.
 */
package testing

import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import cloud.talrolor.sstream.App
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import stubs.servers.StandInServers

/**
 * Base of the tests that run the real App (Hilt, database, WorkManager) against the stand-in
 * servers on this machine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
abstract class AppTest {
    /**
     * Read on every access, so each test gets its own App.
     */
    val app: App get() = ApplicationProvider.getApplicationContext()
    val preferences get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * As on a device, the app runs in its own default process (WorkManager runs work only there);
     * and WorkManager keeps one instance per process, so each test's App gets its own.
     */
    @Before
    fun freshWorkManager() {
        app.applicationInfo.processName = app.packageName
        ShadowApplication.setProcessName(app.packageName)
        // Sets both private static fields of WorkManagerImpl to null by reflection. The next
        // getInstance call then builds a new instance, which only works while those field names
        // exist.
        listOf("sDefaultInstance", "sDelegatedInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }

    /** Runs the main looper until [done] holds, while background work goes on; fails after [seconds]. */
    fun settle(seconds: Int = 10, done: () -> Boolean) {
        // The deadline in milliseconds. The default of 10 gives now + 10000.
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // Runs every task queued on the main looper before each check, since callbacks posted
            // from background threads only run here.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("not settled after $seconds s")
            // Sleeping gives background threads time between checks.
            Thread.sleep(50)
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun standIns() {
            StandInServers.start()
        }
    }
}
