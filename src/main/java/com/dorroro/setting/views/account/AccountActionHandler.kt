package com.dorroro.setting.views.account

import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.google.android.exoplayer2.b1
import com.google.android.exoplayer2.e1_2
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import database.DatabaseController
import events.EventDispatcher
import persistence.StoreTask
import sync.SyncGuard

/**
 * One class serves three callbacks. Each entry point casts owner, target and its argument to the
 * types it expects, and throws ClassCastException if they differ.
 */
class AccountActionHandler(private val kind: Int, private val owner: Any, val target: Any?): Preference.OnPreferenceClickListener,
    EventDispatcher.Event, SyncGuard.Block{
    override fun invoke(p1: Any?) {
        // kind is only read here. Values 2 to 5 cast p1 to DatabaseController. Any other value
        // casts owner and target to e1_2.d_2 and p1 to e1_2.c_2.
        return when(kind){
            2 -> (p1 as DatabaseController).update((target as b1))
            3  -> (p1 as DatabaseController).clear()
            4-> (p1 as DatabaseController).start()
            5-> (p1 as DatabaseController).stop()
            else -> {
                val current= owner as e1_2.d_2
                val default_setting = target as e1_2.d_2

                val listener = p1 as e1_2.c_2
                listener.d()
                listener.L(1, current, default_setting)
            }
        }
    }

    /**
     * Needs owner to be a StoreTask and target an Iterable, and always returns null.
     */
    override fun call(): Any? {
        val web = owner as StoreTask
        val urlList = target as Iterable<*>
        web.store.saveAll(urlList)
        return null
    }

    /**
     * Needs owner to be AccountPreferenaceFragment and target its OpenSubtitles preference, and
     * kind is ignored. The shown dialog is kept in fragment.alertDialog so a successful login can
     * dismiss it.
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

        return true
    }
}
