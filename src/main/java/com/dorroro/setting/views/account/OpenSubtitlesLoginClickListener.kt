/*
 * Checks the OpenSubtitles login dialog's fields and starts the sign-in in the fragment's
 * lifecycleScope.
 */
package com.dorroro.setting.views.account

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The OpenSubtitles login dialog's button: asks for both fields, then signs in off the main
 * thread; an unreachable server shows as a failed login.
 */
class OpenSubtitlesLoginClickListener(
    private val usernameEditText: TextInputEditText,
    private val passwordEditText: TextInputEditText,
    private val usernameInputLayout: TextInputLayout,
    private val passwordInputLayout: TextInputLayout,
    private val fragment: AccountPreferenaceFragment,
    private val errorTextView: MaterialTextView,
    private val openSubtitlePreference: Preference
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only the username is trimmed; the password is sent exactly as typed.
        val username = usernameEditText.text?.toString().orEmpty().trim()
        val password = passwordEditText.text?.toString().orEmpty()
        // Both field errors are set on every click, so a field filled since the last click loses
        // its error. Each error reuses the field's label string.
        usernameInputLayout.error = if (username.isEmpty()) fragment.getString(R.string.username) else null
        passwordInputLayout.error = if (password.isEmpty()) fragment.getString(R.string.password) else null
        if (username.isEmpty() || password.isEmpty()) return
        // Hides the previous failure before the new attempt.
        errorTextView.visibility = View.GONE
        // Runs on IO because logInToOpenSubtitles blocks on execute(). lifecycleScope cancels the
        // attempt when the fragment is destroyed.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            try {
                logInToOpenSubtitles(fragment, username, password, errorTextView, openSubtitlePreference)
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    errorTextView.visibility = View.VISIBLE
                    errorTextView.text = fragment.getString(R.string.failed_login)
                }
            }
        }
    }
}
