/*
 * Runs full-screen video playback for the media items named in the launching intent. onCreate
 * wires the views, cast, subtitle style, lock and orientation buttons and immersive mode.
 * loadMediaItems is then called from onStart, onNewIntent or a granted storage permission; it
 * turns the intent into media items, checks them and builds a PlaybackController for the first
 * one. The controller reports back through the listener methods for completion, player attach,
 * codec failures and errors, while lifecycle callbacks pause, resume and release it. User exits,
 * playback completion, unsupported codecs and a closed picture-in-picture window set a result
 * through finishWithResult before calling finish.
 */
package com.dorroro.exoplayer

import android.app.ActivityManager
import android.app.PictureInPictureParams
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.media.MediaDrm
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.accessibility.CaptioningManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.mediarouter.app.MediaRouteButton
import cloud.talrolor.sstream.R
import com.dorroro.exoplayer.PlaybackController.PlaybackListener
import com.dorroro.exoplayer.youtube.DoubleTapPlayerView
import com.dorroro.exoplayer.youtube.YouTubeOverlay
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.drm.FrameworkMediaDrm
import com.google.android.exoplayer2.offline.Download
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import playerkit.BaseActivity
import playerkit.MediaIntents
import playerkit.OverlayCallback

/** Activity that plays the media items passed in its intent. */
class PlayerActivity : BaseActivity(), View.OnClickListener, StyledPlayerView.ControllerVisibilityListener, PlaybackListener {
    /**
     * Created in loadMediaItems and set back to null after release in onDestroy and onNewIntent;
     * onStart treats null as the signal that media still need loading.
     */
    var playbackController: PlaybackController? = null
    /**
     * loadMediaItems passes it to PlaybackController with !!, so the layout must supply it in
     * onCreate before any load runs.
     */
    var playerView: DoubleTapPlayerView? = null
    /**
     * Gets its player in onPlayerAttached, not at creation.
     */
    var youTubeOverlay: YouTubeOverlay? = null
    lateinit var titleTextView: TextView
    /**
     * Set in onCreate from saved state or built fresh, so it is non-null by the time
     * onSaveInstanceState reads it with !!.
     */
    var trackSelectionParameters: TrackSelectionParameters? = null
    /**
     * Start position handed to PlaybackController; read from saved state in onCreate, then
     * replaced by the intent's position extra (or TIME_UNSET when absent) whenever loadMediaItems
     * gets past its checks.
     */
    var playbackPosition = 0L
    /**
     * Stays null when Play services are unavailable or CastContext creation throws; that null is
     * passed on to PlaybackController.
     */
    var castContext: CastContext? = null
    /**
     * Holds the player view's resize mode while picture-in-picture forces zoom, and is put back
     * when the window is expanded.
     */
    var resizeMode = DEFAULT_RESIZE_MODE
    /**
     * Set when picture-in-picture ends with the activity still started; finish then brings the
     * app's launcher task to the front.
     */
    var returnToLauncher: Boolean = false
    /**
     * Toggled by the lock and unlock buttons; in this class it decides whether controller hides
     * and root taps flash the unlock button.
     */
    var isLocked = false
    var unlockButton: ImageButton? = null
    /**
     * Items from the last loadMediaItems call; empty when a check stopped loading, and only the
     * first entry is played and titled.
     */
    var mediaItems: List<MediaItem>? = null

    // Activity lifecycle
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.player_activity)
        val apiAvailability = GoogleApiAvailability.getInstance()
        // Cast is set up only when Play services report success; otherwise castContext stays null.
        if (apiAvailability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            try {
                castContext = CastContext.getSharedInstance(this)
            } catch (e: RuntimeException) {

            }
        }
        // The route button is bound even when castContext is null.
        val cast = findViewById<MediaRouteButton>(R.id.cast)
        CastButtonFactory.setUpMediaRouteButton(applicationContext, cast)
        window.decorView.setOnClickListener(this)
        playerView = findViewById(R.id.player_view)
        playerView?.apply {
            setControllerVisibilityListener(this@PlayerActivity)
            requestFocus()
            setFullscreenButtonClickListener {
                resizePlayer()
            }
            // Controls auto-hide after 3000 ms without interaction.
            controllerShowTimeoutMs = 3000
            val subtitleStyle: CaptionStyleCompat
            // Below API 19 there is no CaptioningManager, so a fixed white sans-serif style with a
            // blue drop-shadow edge is used; from 19 on, the system caption style applies only
            // when captions are enabled in settings, else the same fixed style.
            if (Util.SDK_INT < 19) {
                subtitleStyle = CaptionStyleCompat(
                    Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                    EDGE_TYPE_DROP_SHADOW, Color.BLUE, Typeface.SANS_SERIF
                )
            } else {
                val captioningManager = getSystemService(Context.CAPTIONING_SERVICE) as CaptioningManager
                subtitleStyle = if (captioningManager.isEnabled) {
                    CaptionStyleCompat.createFromCaptionStyle(captioningManager.userStyle)
                } else {
                    CaptionStyleCompat(
                        Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                        EDGE_TYPE_DROP_SHADOW, Color.BLUE, Typeface.SANS_SERIF
                    )
                }
            }
            subtitleView?.apply {
                setStyle(subtitleStyle)
            }
        }
        youTubeOverlay = findViewById<YouTubeOverlay>(R.id.youtube_overlay)
        youTubeOverlay?.apply {
            overlayCallback = OverlayCallback(this@PlayerActivity, this)
            playerView?.setDoubleTapDelay(800)
            playerView?.attachOverlay(this)
        }
        // On recreation the track selection bundle must be present; onSaveInstanceState writes it
        // on every save, so the !! holds for states this activity saved.
        if (savedInstanceState != null) {
            val bundle = savedInstanceState.getBundle(KEY_TRACK_SELECTION_PARAMETERS)
            trackSelectionParameters = TrackSelectionParameters.fromBundle(bundle!!)
            playbackPosition = savedInstanceState.getLong(KEY_POSITION)
        } else {
            trackSelectionParameters = TrackSelectionParameters.Builder(this).build()
        }
        val lockBtn = findViewById<ImageButton>(R.id.lockBtn)
        unlockButton = findViewById(R.id.unLockBtn)
        // Locking makes the unlock button visible and fades it in; only the unlock button's own
        // click hides it again with GONE.
        lockBtn.setOnClickListener {
            //lock player
            isLocked = true
            unlockButton?.visibility = View.VISIBLE
            unlockButton?.animate()?.alpha(1f)
        }
        unlockButton?.setOnClickListener {
            isLocked = false
            unlockButton?.visibility = View.GONE
        }
        //back button
        findViewById<ImageButton>(R.id.backBtn)!!.setOnClickListener { //finish activity
            // Reports the player's current position, or 0 when no controller or player exists yet,
            // with end reason "user".
            finishWithResult(RESULT_OK, playbackController?.player?.currentPosition ?: 0, "user")
            finish()
        }
        //orientation button
        findViewById<ImageButton>(R.id.orientaionBtn)!!
            .setOnClickListener {
            //toggle orientation
                requestedOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Chooses by the current configuration: landscape becomes portrait, and
                    // anything else, including undefined, becomes landscape.
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
        }
        findViewById<FrameLayout>(R.id.root).setOnClickListener {
            // Briefly reveal the unlock button while the player is locked.
            if (isLocked) {
                unlockButton?.alpha = 1f
                unlockButton?.animate()?.alpha(0f)?.setDuration(3000)?.setListener(null)
            }
        }
        //title
        titleTextView = findViewById(R.id.videoTitle)
        // From API 30 the insets controller hides both system bars and lets a swipe show them
        // transiently; older versions use the immersive visibility flags plus a translucent
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            if (controller != null) {
                controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                window.navigationBarColor = Color.BLACK
                controller.hide(WindowInsets.Type.systemBars())
            }
        } else {
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

    }

    public override fun onStart() {
        super.onStart()
        // A controller kept across stop and start is reused, so playback continues instead of
        // reloading the intent.
        if (playbackController == null) loadMediaItems()
    }

    public override fun onResume() {
        super.onResume()
        // GLSurfaceView needs the activity's onResume and onPause forwarded so its render thread
        // starts and stops; other surface types need nothing here.
        playbackController?.let {
            val surfaceView = it.playerView.videoSurfaceView
            if (surfaceView is GLSurfaceView) {
                surfaceView.onResume()
            }
            it.player?.play()
        }
    }

    public override fun onPause() {
        super.onPause()
        // Entering picture-in-picture also pauses the activity, which is why
        // onPictureInPictureModeChanged resumes the surface and player again.
        playbackController?.let {
            val surfaceView = it.playerView.videoSurfaceView
            if (surfaceView is GLSurfaceView) {
                surfaceView.onPause()
            }
            it.player?.pause()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference makes later callbacks that read the position fall back to 0
        // instead of touching a released controller.
        playbackController?.release()
        playbackController = null
    }

    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The old controller is dropped before the new intent is stored; if the activity is not
        // yet started, onStart sees the null controller and loads the new intent then.
        playbackController?.release()
        playbackController = null
        setIntent(intent)
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) loadMediaItems()
    }

    // Activity input
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The activity's own dispatch runs first, so onKeyDown and its back handling see the event
        // before the player view does.
        val handled = super.dispatchKeyEvent(event)
        // Let the player view handle events the activity did not consume.
        if (handled || playbackController?.playerView?.dispatchKeyEvent(event) == true) {
            return true
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                // Hide the controller first if it is showing, otherwise ask to quit.
                if (playerView?.isControllerFullyVisible == true) {
                    playerView?.hideController()
                } else {
                    showQuitDialog()
                }
            }
            else -> return super.onKeyDown(keyCode, event)
        }
        return true
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBundle(KEY_TRACK_SELECTION_PARAMETERS, trackSelectionParameters!!.toBundle())
        outState.putLong(KEY_POSITION, playbackPosition)
    }

    // OnClickListener methods
    override fun onClick(view: View) {}

    /**
     * Builds media items from the intent, checks them, and creates the controller for the first
     * item, returning early with mediaItems empty whenever an action or check stops loading.
     */
    fun loadMediaItems() {
        val intent = getIntent()
        val action = intent.action
        val isViewList = ACTION_VIEW_LIST == action
        val loadedItems: List<MediaItem>
        if (isViewList || ACTION_VIEW == action) {
            val downloadTracker = DownloadUtil.getDownloadTracker(this)
            val mediaItemList = mutableListOf<MediaItem>()
            val intentItems = mutableListOf<MediaItem>()
            // Indexed extras are read as uri_0, uri_1, ... up to the first missing index; for
            // example uri_0, uri_1 and uri_3 give two items and uri_3 is skipped. The suffix "_0",
            // "_1", ... is passed to MediaIntents.createMediaItem with each URI.
            if (ACTION_VIEW_LIST == intent.action) {
                var index = 0
                while (intent.hasExtra("$KEY_DATA_URI$index")) {
                    intentItems.add(
                        MediaIntents.createMediaItem(
                            Uri.parse(intent.getStringExtra("$KEY_DATA_URI$index")),
                            intent,
                            "_$index"
                        )
                    )
                    index++
                }
            } else
                intentItems.add(MediaIntents.createMediaItem(intent.data, intent, ""))

            // For an item with a usable download, the download request's id, URI, cache key, MIME
            // type and stream keys replace the item's own, and its key set id is copied into any
            // DRM configuration.
            intentItems.forEach {
                var mediaItem = it
                // The !! requires every item built from the intent to carry a local configuration.
                val itemConfiguration = mediaItem.localConfiguration!!
                val download = downloadTracker.downloads[itemConfiguration.uri]
                // Downloads in state 4 (failed) are not used for playback.
                val downloadRequest = if (download != null && download.state != Download.STATE_FAILED) download.request else null
                downloadRequest?.let { request ->
                    mediaItem = mediaItem.buildUpon()
                        .setMediaId(request.id)
                        .setUri(request.uri)
                        .setCustomCacheKey(request.customCacheKey)
                        .setMimeType(request.mimeType)
                        .setStreamKeys(request.streamKeys)
                        .apply {
                            itemConfiguration.drmConfiguration?.let { drm ->
                                setDrmConfiguration(
                                    drm
                                        .buildUpon()
                                        .setKeySetId(request.keySetId)
                                        .build()
                                )
                            }
                        }.build()
                }
                mediaItemList.add(mediaItem)
            }
            // Checks stop at the first failing item and clear the whole list, so one bad item
            // blocks every item.
            var checkedItems: List<MediaItem> = mediaItemList
            for (item in mediaItemList) {
                val localConfiguration = item.localConfiguration
                // From API 24 the app's network security settings can forbid plain-text HTTP; such
                // an item ends the activity with a toast.
                val cleartextRestricted = Util.SDK_INT >= 24 && localConfiguration != null &&
                        !Util.checkCleartextTrafficPermitted(item)
                if (cleartextRestricted) {
                    showToast(R.string.error_cleartext_not_permitted)
                    finish()
                    checkedItems = emptyList()
                    break
                }
                // Loading stops while a storage permission request is pending.
                val permissionRequested = Util.SDK_INT >= 23 && localConfiguration != null &&
                        (Util.maybeRequestReadExternalStoragePermission(this, localConfiguration.uri) || localConfiguration.subtitleConfigurations.any { Util.maybeRequestReadExternalStoragePermission(this, it.uri) })
                // onRequestPermissionsResult calls loadMediaItems again on grant, so nothing is
                // finished here.
                if (permissionRequested) {
                    checkedItems = emptyList()
                    break
                }
                val drmConfiguration = item.localConfiguration!!.drmConfiguration
                // A DRM scheme that FrameworkMediaDrm reports as unsupported ends the activity
                // with a toast.
                if (drmConfiguration != null && !FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.scheme)) {
                    showToast(R.string.error_drm_unsupported_scheme)
                    finish()
                    checkedItems = emptyList()
                    break
                }
            }
            loadedItems = checkedItems
        } else {
            val message = getString(R.string.unexpected_intent_action, action)
            showToast(message)
            finish()
            loadedItems = emptyList()
        }
        // Stored even when empty, so mediaItems reflects the last attempt.
        mediaItems = loadedItems
        if (loadedItems.isEmpty()) {
            return
        }
        val extras = getIntent().getExtras()
        // Every key of the nested request-properties bundle is copied with its string value into
        // the map passed to PlaybackController.
        val bundle = if ((extras != null)) extras.getBundle(KEY_REQUEST_PROPERTIES) else null
        val mapOfRequestProperties: MutableMap<String, String> = mutableMapOf<String, String>()
        bundle?.run {
            keySet()?.let { keys ->
                for (s in keys) {
                    mapOfRequestProperties.put(s!!, getString(s, null))
                }
            }
        }
        val preferExtensionDecoders = intent.getBooleanExtra(KEY_PREFER_EXTENSION_DECODERS, false)
        // Without a position extra TIME_UNSET is passed on to PlaybackController.
        playbackPosition = intent.getLongExtra(KEY_POSITION, TIME_UNSET)
        val controller = PlaybackController(
            this,
            this, playerView!!, mapOfRequestProperties,
            preferExtensionDecoders, playbackPosition, castContext
        )
        playbackController = controller
        // Only the first item is given to the controller, and the title shows that item's metadata
        // title.
        controller.setMediaItem(mediaItems!![0])
        titleTextView.text = mediaItems!![0].mediaMetadata.title
    }

    // PlaybackController.PlaybackListener implementation
    override fun onPlaybackFinished() {
        // Completion reports the player's last position with end reason "playback_completion".
        finishWithResult(RESULT_OK, playbackController?.player?.currentPosition ?: 0, "playback_completion")
        finish()
    }

    override fun onPlayerAttached(player: Player) {
        // The title is refreshed from the player's current media item once a player is attached.
        youTubeOverlay?.player = player
        titleTextView.text = playbackController?.player?.currentMediaItem?.mediaMetadata?.title
    }

    override fun onVisibilityChanged(visibility: Int) {
        // Each time the controller hides while locked, the unlock button jumps to full opacity and
        // fades out over 3000 ms.
        if (visibility != View.VISIBLE && isLocked) {
            unlockButton?.let { view ->
                view.alpha = 1f
                view.animate().alpha(0f)
                    .setDuration(3000).setListener(null)
            }
        }
    }

    override fun handleUnsupportedCodec(trackType: Int) {
        // Only video and audio track types end the activity, both with RESULT_CANCELED and
        // position 0; other types return without action. For audio the toast is shown after finish
        // is called.
        when (trackType) {

            TRACK_TYPE_VIDEO -> {
                finishWithResult(
                    result = RESULT_CANCELED,
                    position = 0,
                    endBy = "video_codecs_not_support"
                )
                finish()
                return
            }

            TRACK_TYPE_AUDIO -> {
                finishWithResult(
                    result = RESULT_CANCELED,
                    position = 0,
                    endBy = "audio_codecs_not_support"
                )
                finish()
                showToast(R.string.error_unsupported_audio)
                return
            }

        }
    }

    override fun onPlayerError(exception: PlaybackException) {
        // Errors reported off the main thread or while finishing are dropped, since the dialog
        // needs the UI thread and a live window.
        if ((Looper.myLooper() != Looper.getMainLooper()) || isFinishing()) {
            return
        }
        // Yes finishes the activity; no only dismisses the dialog and leaves playback open.
        MaterialAlertDialogBuilder(this, 0).apply {
            setTitle(R.string.source_error)
            setMessage(resources.getString(R.string.switch_player))
        }
            .setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
                finish()
            }
            .setNegativeButton(R.string.no) { _: DialogInterface?, _: Int -> }
            .show()
    }

    public override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        // Entering picture-in-picture saves the resize mode, switches to zoom for the small
        // window, restarts the GL surface and player that onPause stopped, and hides the controls.
        if (isInPictureInPictureMode) {
            resizeMode = playerView?.resizeMode ?: DEFAULT_RESIZE_MODE
            playerView?.resizeMode = RESIZE_MODE_ZOOM
            playbackController?.let {
                val surfaceView = it.playerView.videoSurfaceView
                if (surfaceView is GLSurfaceView) {
                    surfaceView.onResume()
                }
                it.player?.play()
            }
            playerView?.hideController()
        } else {
            when {
                // Leaving picture-in-picture while only CREATED means the window was closed rather
                // than expanded, so the position is reported and the activity finishes; while
                // STARTED it was expanded back, so the saved resize mode returns and finish will
                // later move to the launcher task.
                lifecycle.currentState == Lifecycle.State.CREATED -> {
                    finishWithResult(
                        result = RESULT_OK, position = playbackController?.player?.currentPosition ?: 0,
                        endBy = "user"
                    )
                    finish()
                }
                lifecycle.currentState == Lifecycle.State.STARTED -> {
                    returnToLauncher = true
                    playerView?.let { it.resizeMode = resizeMode }
                }
                else ->{}
            }

        }
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
    }



    public override fun onUserLeaveHint() {
        // Leaving for another app keeps the video in a picture-in-picture window (where the device has one).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array means the request was interrupted, so nothing is loaded or
        // finished.
        if (grantResults.isEmpty()) {
            return
        }
        // Only the first result is checked.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMediaItems()
        } else {
            showToast(R.string.storage_permission_denied)
            finish()
        }
    }

    /**
     * Resolves the string resource and shows it as a long toast on the application context, which
     * does not depend on this activity staying alive.
     */
    fun showToast(messageId: Int) {
        showToast(getString(messageId))
    }

    private fun showToast(message: String) {
        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()
    }

    override fun finish() {
        // After picture-in-picture was expanded back, finishing first moves to the front the first
        // app task whose base intent has the launcher category.
        if (returnToLauncher) {
            val activityManager = baseContext.getSystemService(ACTIVITY_SERVICE) as ActivityManager
            val tasks = activityManager.appTasks

            for (task in tasks) {
                val intent = task.taskInfo.baseIntent
                val categories = intent.categories
                if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                    task.moveToFront()
                    break
                }
            }
        }
        super.finish()
    }

    /**
     * Sets the result intent with "position" and "end_by" extras without finishing; each caller
     * calls finish itself afterwards.
     */
    fun finishWithResult(result: Int, position: Long, endBy: String) {
        val intent = Intent().apply {
            putExtra("position", position)
            putExtra("end_by", endBy)
        }
        setResult(result, intent)
    }

    /**
     * Reached from the back key; yes reports the current position, or 0 without a player, with end
     * reason "user" and finishes.
     */
    fun showQuitDialog() {
        MaterialAlertDialogBuilder(this, 0).apply {
            setTitle(R.string.quit_player)
            setMessage(resources.getString(R.string.exit_player_desciption))
        }.setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
            finishWithResult(RESULT_OK, playbackController?.player?.currentPosition ?: 0, "user")
            finish()
        }
            .setNegativeButton(R.string.no) { _: DialogInterface?, _: Int -> }
            .show()
    }

    companion object {
        /**
         * Fallback used when playerView is null while saving the resize mode.
         */
        const val DEFAULT_RESIZE_MODE = 0

        // Intent actions and extras.
        private const val ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW"
        /**
         * Together with ACTION_VIEW, one of the only two actions loadMediaItems accepts; any other
         * action ends the activity with a toast.
         */
        private const val ACTION_VIEW_LIST = "com.google.android.exoplayer.demo.action.VIEW_LIST"
        private const val KEY_DATA_URI = "uri_"
        private const val KEY_REQUEST_PROPERTIES = "request_properties"
        private const val KEY_PREFER_EXTENSION_DECODERS = "prefer_extension_decoders"

        // Saved instance state keys.
        private const val KEY_TRACK_SELECTION_PARAMETERS = "track_selection_parameters"
        /**
         * Shared by saved instance state and the intent extra that carries the start position.
         */
        private const val KEY_POSITION = "position"

        /**
         * Passed as the start position when the intent has no position extra.
         */
        private const val TIME_UNSET = -9223372036854775807L
        /**
         * Track type codes compared in handleUnsupportedCodec.
         */
        private const val TRACK_TYPE_AUDIO = 1
        private const val TRACK_TYPE_VIDEO = 2
        private const val RESIZE_MODE_ZOOM = 4
        private const val EDGE_TYPE_DROP_SHADOW = 2
    }
}
