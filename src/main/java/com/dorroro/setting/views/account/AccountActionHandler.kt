/*
 * One class fills three callback roles, and what owner and target must hold depends on which role
 * the caller uses. As a ListenerSet event, invoke picks a DatabaseController action or a seek
 * notification for a player listener. As a Callable, call saves the items in target through the
 * store held by owner. As a preference click listener, it builds a login dialog for the fragment
 * passed as owner and hands the preference passed as target to the login button's listener. A
 * caller that passes the wrong types for the role gets a ClassCastException when the callback
 * runs.
 */
package com.dorroro.setting.views.account

import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.util.ListenerSet
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import database.DatabaseController
import persistence.StoreTask
import java.util.concurrent.Callable

class AccountActionHandler(private val kind: Int, private val owner: Any, val target: Any?): Preference.OnPreferenceClickListener,
    ListenerSet.Event<Any>, Callable<Any?>{
    override fun invoke(p1: Any) {
        // kind is only read here. Values 2 to 5 cast p1 to DatabaseController. Any other value
        // casts owner and target to Player.PositionInfo and p1 to Player.Listener.
        return when(kind){
            2 -> (p1 as DatabaseController).update((target as MediaMetadata))
            3  -> (p1 as DatabaseController).clear()
            4-> (p1 as DatabaseController).start()
            5-> (p1 as DatabaseController).stop()
            else -> {
                val oldPosition= owner as Player.PositionInfo
                val newPosition = target as Player.PositionInfo

                val listener = p1 as Player.Listener
                // Both the deprecated reason-only callback and the old/new-position form are sent,
                // so a listener that overrides either one hears of the seek.
                @Suppress("DEPRECATION")
                listener.onPositionDiscontinuity(Player.DISCONTINUITY_REASON_SEEK)
                listener.onPositionDiscontinuity(oldPosition, newPosition, Player.DISCONTINUITY_REASON_SEEK)
            }
        }
    }

    /**
     * Always returns null, so the caller learns only whether saveAll finished or threw.
     */
    override fun call(): Any? {
        val task = owner as StoreTask
        val items = target as Iterable<*>
        task.store.saveAll(items)
        return null
    }

    /**
     * kind is ignored on this path; only owner and target matter.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val fragment = owner as AccountPreferenaceFragment
        val openSubtitlePreference = target as Preference
        // Inflate the dialog layout
        val dialogLayout =
            fragment.layoutInflater.inflate(R.layout.open_subtitles_login_dialog, null)
        val usernameInputLayout =
            dialogLayout.findViewById<TextInputLayout>(R.id.usernameInputLayout)
        val usernameEditText = dialogLayout.findViewById<TextInputEditText>(R.id.usernameEditText)
        val passwordInputLayout =
            dialogLayout.findViewById<TextInputLayout>(R.id.passwordInputLayout)
        val passwordEditText = dialogLayout.findViewById<TextInputEditText>(R.id.passwordEditText)
        val errorTextView = dialogLayout.findViewById<MaterialTextView>(R.id.textError)
        val loginButton = dialogLayout.findViewById<MaterialButton>(R.id.loginButton)
        // This method does no input checks itself; the views, the fragment and the preference all
        // go to the click listener that runs the login.
        loginButton.setOnClickListener(
            OpenSubtitlesLoginClickListener(
                usernameEditText,
                passwordEditText,
                usernameInputLayout,
                passwordInputLayout,
                fragment,
                errorTextView,
                openSubtitlePreference
            )
        )


        // Show the AlertDialog
        fragment.alertDialog = MaterialAlertDialogBuilder(fragment.requireContext())
            .setTitle(R.string.login) // Add a title for the dialog
            .setView(dialogLayout)
            .show()

        // Returning true marks the click as handled.
        return true
    }
}
