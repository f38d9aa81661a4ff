/*
 * Hosts the app's main screen. onCreate applies the themes and ties the shared PlayerManager to
 * this activity's lifecycle and result registry. It then collects the view model's UiState while
 * the activity is started. An Empty state keeps the splash screen up, locks the drawer and queues
 * background work, and the first Loaded state with categories builds the navigation graph from
 * them and binds the toolbar. Later intents are routed through navController, so they only take
 * effect once that graph exists.
 */
package cloud.talrolor.sstream

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.os.bundleOf
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.util.forEach
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavDeepLinkRequest
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.AddToHistory
import com.dorroro.ads.AdManager
import com.dorroro.player.PlayerManager
import com.dorroro.setting.views.account.trakt.TraktPreferenceFragment
import com.dorroro.workers.getAdsConfig.GetAdsConfig
import com.dorroro.workers.scapers.CheckScraper
import com.dorroro.workers.sync.LoadUpNext
import com.dorroro.workers.sync.trakt.UploadTraktJob
import com.dorroro.workers.update.CheckUpdate
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint
import extensions.navigateTo
import extensions.navigateToRequest
import javax.inject.Inject
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import app.menu.MenuFragment as MenuManagerFragment
import theme.ThemeManager
import util.AppInfo

@AndroidEntryPoint
class MainActivity : BaseActivity() {

    companion object {
        /**
         * Passed as the flag argument to both disclaimer button listeners.
         */
        const val DEFAULT_FLAG = 0
    }

    /**
     * Set once the first categories arrive. onNewIntent drops intents that come before that, as
     * there is no graph to take them to.
     */
    lateinit var navController: NavController

    /**
     * Handed on to PlayerManager in onCreate and not used elsewhere in this class.
     */
    @Inject
    lateinit var addToHistory: AddToHistory

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Passed to PlayerManager in onCreate, and initialised in onResume on every resume after the
     * very first one.
     */
    @Inject
    lateinit var adManager: AdManager

    /**
     * Every preference flag this class reads or writes goes through this accessor to the injected
     * instance.
     */
    fun getPrefs(): SharedPreferences {
        return sharedPreferences
    }

    /**
     * Shows the changelog at most once per version name. The key includes the name, so for version
     * "2.1" it checks and sets "pref_show_change_log_2.1", and each new version starts with no
     * flag. The flag is written as soon as the dialog is shown, not when OK is pressed, so closing
     * it any other way still counts as seen.
     */
    fun showChangeLogDialog() {
        if (!getPrefs().getBoolean(
                "pref_show_change_log_" + AppInfo.getVersionName(this), false
            )
        ) {

            val customTitle =
                layoutInflater.inflate(R.layout.changlog_title_view, null)
            (customTitle.findViewById<View>(R.id.title) as TextView).text = this.resources.getString(R.string.change_log)
            val builder = MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MyTheme_Dialog_Alert)
            builder.setCustomTitle(customTitle)

            builder.setView(layoutInflater.inflate(R.layout.dialog_changelog, null))
            builder.setPositiveButton("OK", ChangeLogOkListener())

            val dialog = builder.create()
            dialog.show()
            // getButton is called after show(), when the dialog's buttons exist, so the OK button
            // can take focus.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus()

            getPrefs().edit()
                .putBoolean("pref_show_change_log_" + AppInfo.getVersionName(this), true)
                .apply()
        }
    }

    private val viewModel: MainActivityViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        val splashScreen = installSplashScreen()
        // Each setTheme call replaces the previous one, so the final entry's theme is the one in
        // force. This runs before super.onCreate and setContentView so that views inflate with it.
        ThemeManager.themes.forEach { _, theme ->
            setTheme(theme)
        }
        // The registry and lifecycle observer are attached before super.onCreate, so PlayerManager
        // follows this activity from the start. setup below needs the injected fields, which Hilt
        // fills during super.onCreate.
        PlayerManager.getInstance().activityResultRegistry = activityResultRegistry
        lifecycle.addObserver(PlayerManager.getInstance())

        super.onCreate(savedInstanceState)
        PlayerManager.getInstance().setup(this, adManager, addToHistory, getPrefs())

        // Holds the latest state so the splash condition below, which runs outside the collector,
        // can read it.
        var uiState: UiState = UiState.Empty
        lifecycleScope.launch {
            // Collection restarts each time the activity returns to STARTED, so the branches below
            // can run again for the same state.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.onEach { state ->
                    uiState = state
                    when (state) {
                        UiState.Empty -> {
                            setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))
                            val drawerLayout = findViewById<DrawerLayout>(R.id.main_drawer_layout)
                            // Keeps the drawer shut and unswipeable while the UI is still loading.
                            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

                            // This request has no unique name, so each pass through this branch
                            // queues another upload request, unlike the named jobs below.
                            WorkManager.getInstance(this@MainActivity)
                                .beginWith(listOf(OneTimeWorkRequest.from(UploadTraktJob::class.java))).enqueue()
                            if (getPrefs().getBoolean("pref_auto_check_update", true)) {
                                // REPLACE cancels any pending or running work under the same name
                                // and starts this request fresh.
                                WorkManager.getInstance(this@MainActivity)
                                    .beginUniqueWork(
                                        "check_new_version_woker",
                                        ExistingWorkPolicy.REPLACE,
                                        OneTimeWorkRequest.Builder(CheckUpdate::class.java)
                                            .addTag("check_new_version_woker")
                                            .build()
                                    )
                                    .enqueue()
                            }

                            if (getPrefs().getBoolean("pref_sync_on_background", false)) {
                                TraktPreferenceFragment.SyncScheduler.enqueueSync(this@MainActivity)
                            }

                            WorkManager.getInstance(this@MainActivity)
                                .beginUniqueWork(
                                    "get_ads_config_woker",
                                    ExistingWorkPolicy.REPLACE,
                                    OneTimeWorkRequest.Builder(GetAdsConfig::class.java).build()
                                ).enqueue()

                            WorkManager.getInstance(this@MainActivity)
                                .beginUniqueWork(
                                    "check_scraper",
                                    ExistingWorkPolicy.REPLACE,
                                    OneTimeWorkRequest.Builder(CheckScraper::class.java).build()
                                )
                                .enqueue()

                            // KEEP leaves an existing pending or running LoadUpNext job alone, so
                            // repeated Empty states do not restart it.
                            WorkManager.getInstance(this@MainActivity)
                                .beginUniqueWork(
                                    "load_upnext_woker",
                                    ExistingWorkPolicy.KEEP,
                                    OneTimeWorkRequest.Builder(LoadUpNext::class.java).build()
                                ).enqueue()
                        }

                        is UiState.Loaded -> {
                            // Runs on every Loaded state and binds the toolbar as the action bar
                            // again each time.
                            val mainToolbar = findViewById<MaterialToolbar>(R.id.toolbar)
                            setSupportActionBar(mainToolbar)

                            // The navigation graph is only set up once, when the first categories arrive
                            if (!this@MainActivity::navController.isInitialized && state.categories.isNotEmpty()) {
                                // The categories go to the graph's start destination as arguments.
                                // Because the graph is only set up once, later category lists
                                // never reach it. An empty list leaves navController unset until a
                                // non-empty one arrives.
                                val args = bundleOf("categories" to state.categories)
                                navController = Navigation.findNavController(
                                    this@MainActivity,
                                    R.id.nav_host_fragment
                                )
                                navController.setGraph(R.navigation.nav_main, args)
                                setupActionBarWithNavController(
                                    navController,
                                    AppBarConfiguration(navController.graph)
                                )
                                // The toolbar listener is added together with the graph, so later
                                // states do not add it again.
                                navController.addOnDestinationChangedListener(ToolbarNavigationListener(mainToolbar))
                            }
                        }
                    }
                }.collect()
            }
        }

        // Keeps the splash screen visible while the UI state is still loading
        splashScreen.setKeepOnScreenCondition { uiState is UiState.Empty }
        // Collection only begins once the activity is STARTED, after onCreate returns, so the
        // findViewById calls in the collector run after this layout is set.
        setContentView(R.layout.activity_main)
        // The disclaimer appears until pref_show_disclaimer is true. The changelog is only offered
        // on launches where it already is true, so a launch never shows both dialogs.
        if (!getPrefs().getBoolean("pref_show_disclaimer", false)) {
            val string =
                this.resources.getString(R.string.disclaimer).replace(
                    "###appName",
                    this.resources.getString(R.string.app_name)
                )
            val builder =
                MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_MyTheme_Dialog_Alert)
            builder.setTitle(
                R.string.terms_and_condition
            )
            builder.setMessage(string)
            builder.setPositiveButton("ACCEPT", DialogActionListener(this, DEFAULT_FLAG))
            builder.setNegativeButton("DECLINE", DialogSignOutListener(this, DEFAULT_FLAG))
            builder.create()
                .show()
        } else {
            this.showChangeLogDialog()
        }
        // replace drops any fragment already in the menu container, so a recreated activity still
        // ends with a single menu fragment under this tag.
        supportFragmentManager.beginTransaction()
            .replace(R.id.main_menu_layout, MenuManagerFragment(), "MenuManagerFragmentTag")
            .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Routes later intents into the graph. Auth callback URLs go to handleDeepLink whatever their
     * action. Searches open the browse screen. VIEW URIs whose host contains "detail" are followed
     * as a deep-link request. All other intents, and every intent before the graph exists, are
     * ignored.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (!this::navController.isInitialized) return
        intent?.let {
            if (it.data?.path?.contains("auth/callback") == true) {
                navController.handleDeepLink(it)
            } else {
                when (it.action) {
                    Intent.ACTION_SEARCH -> {
                        // A missing query extra does nothing. Otherwise the query is both the
                        // search category's last argument and the screen title, so a search for
                        // "dune" opens a browse screen titled "dune".
                        it.getStringExtra("query")?.let { title ->
                            val bundle =
                                bundleOf(
                                    "categoryEntity" to CategoryEntity(
                                        CategoryEntity.Source.TMDB,
                                        CategoryEntity.Type.MIX,
                                        0,
                                        CategoryEntity.SourceType.Search,
                                        title
                                    ),
                                    "title" to title
                                )
                            navController.navigateTo(R.id.action_main_activity_to_browseFragment, bundle)
                        }
                    }

                    Intent.ACTION_VIEW -> {
                        it.data?.let { uri ->
                            if (uri.host?.contains("detail") == true) {
                                navController.navigateToRequest(NavDeepLinkRequest(uri, null, null))
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    override fun onResume() {
        // isFirstTime defaults to true, so the first resume after install only clears the flag and
        // skips adManager.init. Every later resume, including returns from the background, calls
        // init again.
        if (getPrefs().getBoolean("isFirstTime", true)) {
            getPrefs().edit().putBoolean("isFirstTime", false).apply()
        } else {
            adManager.init(this)
        }
        super.onResume()
    }

    /**
     * Relies on navController having been set by the first non-empty Loaded state. Reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }
}
