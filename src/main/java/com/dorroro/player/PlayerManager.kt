/*
 * A single process-wide instance reached through getInstance. It must get its collaborators from
 * setup, and activityResultRegistry must be set before the lifecycle's onCreate. play resolves the
 * saved player name, checks installation, shows an interstitial and launches the intent. onResult
 * later turns the returned position into an AddToHistory run on the activity's scope. onDestroy
 * unregisters the launcher and drops the activity.
 */
package com.dorroro.player

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.domain.usecases.AddToHistory
import com.dorroro.ads.AdFormat
import com.dorroro.ads.AdManager
import com.dorroro.ads.AdRequest
import dialogs.PlayerChoiceDialogFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import playback.PlaybackRequest
import util.AppFeatures

/**
 * Plays streams in the player the user chose ([provider]: the app's own PlayerActivity or a player
 * app) and, when the player returns, saves the watch position and history of what was played.
 * It follows the main activity's lifecycle, which gives it its result registry.
 */
class PlayerManager private constructor() : DefaultLifecycleObserver {
    /**
     * Must be assigned before onCreate runs, or the lateinit access there throws.
     */
    lateinit var activityResultRegistry: ActivityResultRegistry
    private var launcher: ActivityResultLauncher<Intent>? = null
    private var activity: FragmentActivity? = null
    private var adManager: AdManager? = null
    private var addToHistory: AddToHistory? = null
    private var preferences: SharedPreferences? = null
    /**
     * The request last launched; onResult takes the media entity from it.
     */
    private var playing: PlaybackRequest? = null

    /** The players to choose from: the app's own first, then the player apps the app knows. */
    val availableProviders: List<PlayerProvider>
        get() = listOf(PlayerProvider(DEFAULT_PLAYER, activity?.packageName)) + EXTERNAL_PLAYERS

    /** The chosen player's display name, saved once it is installed (the "player_list" setting shows it). */
    var provider: String
        get() = preferences?.getString(PREFERENCE_KEY, DEFAULT_PLAYER) ?: DEFAULT_PLAYER
        set(value) {
            // Does nothing before setup, while preferences is null; in that state the getter
            // returns DEFAULT_PLAYER.
            preferences?.edit()?.putString(PREFERENCE_KEY, value)?.apply()
        }

    /**
     * A later call replaces all four references; the activity reference is cleared again in
     * onDestroy.
     */
    fun setup(activity: FragmentActivity, adManager: AdManager, addToHistory: AddToHistory, prefs: SharedPreferences) {
        this.activity = activity
        this.adManager = adManager
        this.addToHistory = addToHistory
        this.preferences = prefs
    }

    /** The player apps a stream can be sent to. */
    fun getCastsList(): List<PlayerProvider> = EXTERNAL_PLAYERS

    /**
     * Starts [playData] in the chosen player and gives its intent; null when the activity is gone
     * or the chosen player app is not installed (then [fragmentManager] shows how to get it).
     */
    fun play(playData: PlaybackRequest, fragmentManager: FragmentManager): Intent? {
        val activity = activity ?: return null
        // A saved name that matches no provider falls back to the first, the app's own player.
        val player = availableProviders.firstOrNull { it.displayName == provider } ?: availableProviders.first()
        // The app's own player gets the activity's package; a provider without a package gets no
        // playback.
        val packageName = player.packageName ?: return null
        // The app's own package skips the install check. A player app that is not installed opens
        // PlayerChoiceDialogFragment with its name and package instead.
        if (packageName != activity.packageName && !AppFeatures.isInstalled(activity, packageName)) {
            PlayerChoiceDialogFragment().apply {
                arguments = bundleOf("appName" to player.displayName, "packageName" to packageName)
            }.show(fragmentManager, "PlayerChoiceDialogFragment")
            return null
        }
        val intent = player.intent(activity, playData)
        // Remembered before launching so that the result can be tied to this request.
        playing = playData
        adManager?.showAds(AdRequest(AdFormat.INTERSTITIAL))
        // launch returns Unit, so startActivity runs only when no launcher is registered. That
        // path returns no result, so no history is saved.
        launcher?.launch(intent) ?: activity.startActivity(intent)
        return intent
    }

    override fun onCreate(owner: LifecycleOwner) {
        // The registry requires registration before the owner reaches STARTED. The fixed
        // RESULT_KEY identifies this launcher's results in the registry.
        launcher = activityResultRegistry.register(RESULT_KEY, owner, ActivityResultContracts.StartActivityForResult(), ::onResult)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        launcher?.unregister()
        launcher = null
        // The activity reference is cleared only when the destroyed owner is that same activity.
        if (owner === activity) activity = null
    }

    /** Saves the position the player reports ("position", and "end_by" when it stopped by itself). */
    private fun onResult(result: ActivityResult) {
        val request = playing ?: return
        val entity = request.mediaEntity ?: return
        val extras = result.data?.extras ?: return
        // The position extra may be any Number and is read as a Long; without one, nothing is
        // saved.
        val position = (extras.get("position") as? Number)?.toLong() ?: return
        // Non-OK results are saved only with a positive position: a cancelled result at 0 is
        // ignored, but one at 125000 is saved. RESULT_OK is saved even at 0.
        if (result.resultCode != Activity.RESULT_OK && position <= 0) return
        // finished is true only when end_by equals playback_completion.
        val finished = extras.getString("end_by") == "playback_completion"
        val scope = activity?.lifecycleScope ?: return
        // Collection runs in the activity's lifecycleScope, so it stops if that activity is
        // destroyed. Each emission goes to HistorySaveLogger.
        addToHistory?.invoke(AddToHistory.Params(entity, position, finished))
            ?.onEach { HistorySaveLogger(it) }
            ?.launchIn(scope)
    }

    companion object {
        private const val RESULT_KEY = "player_manager"
        private const val PREFERENCE_KEY = "player_provider"
        const val DEFAULT_PLAYER = "SStream Player"
        private val EXTERNAL_PLAYERS = listOf(
            PlayerProvider("MX Player", "com.mxtech.videoplayer.ad"),
            PlayerProvider("MX Player Pro", "com.mxtech.videoplayer.pro"),
            PlayerProvider("VLC", "org.videolan.vlc"),
            PlayerProvider("Just Player", "com.brouken.player"),
        )
        /**
         * Created eagerly with the companion; getInstance always returns this one object.
         */
        private val INSTANCE = PlayerManager()

        fun getInstance(): PlayerManager = INSTANCE
    }
}
