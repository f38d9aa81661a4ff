/*
 * A single adapter class takes the place of many small callbacks. Each interface method casts
 * owner to the type that method expects and acts on it, and where one method serves several
 * callers, kind picks the branch. The callbacks cover the splash screen, LiveData, palette
 * results, preference clicks, ExoPlayer listener events and decoder buffers, Play Services
 * continuations, jsoup traversal, Crashlytics analytics registration and display refresh rate.
 * Whoever creates an instance must pair owner and kind with the method that will be called,
 * because a mismatch fails with ClassCastException.
 */
package cloud.talrolor.sstream

import androidx.navigation.fragment.findNavController
import android.database.Cursor
import android.util.Log
import android.view.Display
import analytics.AnalyticsBridge
import androidx.lifecycle.Observer
import androidx.preference.Preference
import com.google.android.exoplayer2.decoder.SimpleDecoderOutputBuffer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.opus.OpusDecoder
import com.google.android.exoplayer2.extractor.FlacStreamMetadata
import com.google.android.exoplayer2.MediaItem
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.dorroro.setting.views.account.realdebrid.RealDebirdPreferenceFragment
import com.dorroro.setting.views.account.trakt.TraktPreferenceFragment
import crash.AnalyticsDeps
import crash.AnalyticsListener
import javax.inject.Provider as ValueProvider
import events.ConnectorLogger
import items.ItemAdapter
import kotlin.jvm.internal.Ref
import listeners.LogHandler
import logging.TimedLogger
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped
import navigation.NavigationHelper
import androidx.palette.graphics.Palette
import playback.PlayerSnapshot
import androidx.core.splashscreen.SplashScreen
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters as TrackSettings
import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.exoplayer2.util.Log as Logger
import video.FrameReleaseTimer
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import org.jsoup.nodes.TextNode
import org.jsoup.nodes.Node
import org.jsoup.select.NodeVisitor

/** Shared callback whose behaviour depends on [kind] and the wrapped [owner]. */
class MultiCallback(val owner: Any, val kind: Int) : SplashScreen.KeepOnScreenCondition, Observer<Any?>,
    Palette.PaletteAsyncListener, Preference.OnPreferenceClickListener, ListenerSet.Event<Any>,
    com.google.android.exoplayer2.decoder.DecoderOutputBuffer.Owner<com.google.android.exoplayer2.decoder.DecoderOutputBuffer>,
    Continuation<Any?, Any?>, NodeVisitor {

    /**
     * Copies the finished task's result or exception into the TaskCompletionSource owner. Because
     * the trySet variants are used, a source that is already complete stays as it was. The
     * continuation itself always yields null.
     */
    override fun then(task: Task<Any?>): Any? {
        val source = owner as TaskCompletionSource<Any?>
        if (task.isSuccessful) {
            source.trySetResult(task.result)
        } else {
            val exception = task.exception!!
            source.trySetException(exception)
        }
        return null
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Kind 4 opens the RealDebrid browser. Every other kind treats owner as the Trakt screen
        // and opens sync. Returning true marks the click as handled.
        when (kind) {
            4 -> {
                val fragment = owner as RealDebirdPreferenceFragment
                fragment.findNavController().navigate(R.id.realDebridBrowserFragment, null, null)
            }
            else -> {
                val fragment = owner as TraktPreferenceFragment
                NavigationHelper.navigate(fragment.findNavController(), R.id.traktSyncFragment)
            }
        }
        return true
    }

    /**
     * Owner is a Ref.ObjectRef holding the latest UiState. The splash screen stays up while that
     * state is Empty and is released on the first Loaded value.
     */
    override fun shouldKeepOnScreen(): Boolean {
        val stateRef = owner as Ref.ObjectRef<*>
        val element = stateRef.element as UiState
        return when (element) {
            UiState.Empty -> true
            is UiState.Loaded -> false
        }
    }

    /**
     * Reads rows of (count, source string) and records each row as that many events dropped for
     * being too old. Column 0 must be an integer and column 1 a string. An empty cursor records
     * nothing.
     */
    fun apply(cursor: Cursor): Any? {
        val store = owner as SQLiteEventStore
        while (cursor.moveToNext()) {
            val count = cursor.getInt(0)
            val string = cursor.getString(1)
            store.recordLogEventDropped(count.toLong(), LogEventDropped.Reason.MESSAGE_TOO_OLD, string)
        }
        return null
    }

    /**
     * Turns a time in microseconds into a sample number using the owner's FLAC stream metadata.
     */
    fun timeUsToTargetTime(timeUs: Long): Long {
        return (owner as FlacStreamMetadata).getSampleNumber(timeUs)
    }

    /**
     * Nothing needs doing when a node is left, because head collects all the text.
     */
    override fun tail(node: Node, depth: Int) {
    }

    /**
     * Owner is a function, and each observed value is passed straight to it.
     */
    override fun onChanged(value: Any?) {
        (owner as (Any?) -> Any?).invoke(value)
    }

    /**
     * Tries to register the listener first under the clx origin and then, if that returns null,
     * under crash. A warning is logged when only the fallback succeeds.
     */
    fun onAnalyticsConnectorAvailable(provider: ValueProvider<Any?>) {
        val deps = owner as AnalyticsDeps
        Log.d("FirebaseCrashlytics", "AnalyticsConnector now available.")
        val connector = provider.get() as AnalyticsBridge
        val connectorLogger = ConnectorLogger(connector)
        val listener = AnalyticsListener()
        var registration = connector.register("clx", listener)
        if (registration == null) {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d(
                    "FirebaseCrashlytics",
                    "Could not register AnalyticsConnectorListener with Crashlytics origin.",
                    null
                )
            }
            registration = connector.register("crash", listener)
            if (registration != null) {
                Log.w(
                    "FirebaseCrashlytics",
                    "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                    null
                )
            }
        }

        if (registration != null) {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics listener.")
            val holder = ArrayList<LogHandler>()
            val timedLogger = TimedLogger(connectorLogger, TimeUnit.MILLISECONDS)
            // Holding the lock on deps turns copying the pending handlers and swapping in the new
            // source and logger into one step, for any other code that also locks deps. The
            // listener and deps end up sharing the same holder list and TimedLogger.
            synchronized(deps) {
                for (handler in deps.pending as ArrayList<LogHandler>) {
                    holder.add(handler)
                }
                listener.source = holder
                listener.logger = timedLogger
                deps.source = holder
                deps.logger = timedLogger
            }
        } else {
            // This branch runs only when both registration attempts returned null.
            Log.w("FirebaseCrashlytics", "Could not register Firebase Analytics listener; a listener is already registered.", null)
        }
    }

    /**
     * Frame duration is one second in nanoseconds divided by the refresh rate, and the release
     * offset is 80% of that. For example, at 60 Hz the duration is 16666666 ns and the offset is
     * 13333332 ns.
     */
    fun updateRefreshRate(display: Display?) {
        val timer = owner as FrameReleaseTimer
        if (display != null) {
            timer.frameDurationNs = (1E09 / display.refreshRate).toLong()
            timer.releaseOffsetNs = timer.frameDurationNs * 80L / 100L
        } else {
            Logger.w("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            // Without a display, both fields get the same fixed value and do not keep an earlier
            // rate.
            timer.frameDurationNs = -9223372036854775807L
            timer.releaseOffsetNs = -9223372036854775807L
        }
    }

    override fun head(node: Node, depth: Int) {
        // jsoup's private Element.appendWholeText, written out: a text node's whole text, "\n" for a <br>.
        val accum = owner as StringBuilder
        // Other elements add nothing of their own, because the traversal visits their children
        // separately.
        if (node is TextNode) accum.append(node.wholeText) else if (node.nameIs("br")) accum.append("\n")
    }

    /**
     * Hands the buffer back to the owning OpusDecoder. The buffer must be a
     * SimpleDecoderOutputBuffer, or the cast throws.
     */
    override fun releaseOutputBuffer(buffer: com.google.android.exoplayer2.decoder.DecoderOutputBuffer) {
        (owner as OpusDecoder).releaseOutputBuffer(buffer as SimpleDecoderOutputBuffer)
    }

    /**
     * With no palette or no dominant swatch, the item keeps its current colours. Otherwise the
     * background, indicator and both text views take their colours from the dominant swatch.
     */
    override fun onGenerated(scheme: Palette?) {
        val holder = owner as ItemAdapter.ViewHolder
        if (scheme != null) {
            val entry = scheme.dominantSwatch
            if (entry != null) {
                val binding = holder.binding
                binding.container.setBackgroundColor(entry.rgb)
                binding.indicator.setIndicatorColor(entry.titleTextColor)
                binding.title.setTextColor(entry.bodyTextColor)
                binding.subtitle.setTextColor(entry.bodyTextColor)
            }
        }
    }

     /**
      * Sends one player event to a Player.Listener. Kind 7 passes the owner's track selection
      * parameters, kind 8 passes the snapshot's current playlist metadata, and any other kind
      * passes a media item transition with reason 1.
      */
     override fun invoke(obj: Any) {
         return when (kind) {
             7 -> {
                 val settings = owner as TrackSettings
                 (obj as Player.Listener).onTrackSelectionParametersChanged(settings)
               }
             8 -> {
                    val snapshot = owner as PlayerSnapshot
                    (obj as Player.Listener).onPlaylistMetadataChanged(snapshot.current)
                }
             else ->
                 {
                     val item = owner as MediaItem
                     (obj as Player.Listener).onMediaItemTransition(item, 1)
                }
         }
     }
}
