/*
 * Signs in and out of each account from the accounts screen, using ScreenTest's helpers: open
 * reaches a screen, shown waits for a destination to be resumed, click presses a preference and
 * confirm presses a dialog's positive button. Each sign-in is checked through the stored
 * preference and through the account summary after popping back to the accounts screen. Each
 * sign-out is checked by the summary returning to its login text. One test points three services
 * at an unreachable address and checks their error messages and that no IOException reaches the
 * uncaught handler. Another checks that the TMDB key preference writes straight through to the
 * client.
 */
package com.dorroro.setting

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.preference.EditTextPreference
import android.widget.TextView
import cloud.talrolor.sstream.R
import com.dorroro.setting.views.account.AccountPreferenaceFragment
import com.dorroro.setting.views.account.alldebrid.AllDebridLoginFragment
import com.dorroro.setting.views.account.premiumize.PremiumizeLoginFragment
import com.dorroro.setting.views.account.realdebrid.RealDebridLoginFragment
import java.io.IOException
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AccountsTest : ScreenTest() {

    /**
     * Waits for the accounts screen to be resumed before reading, so it can be called right after
     * popBackStack.
     */
    private fun summary(key: String) = shown(R.id.accountsFragment).pref(key).summary.toString()

    @Test
    fun realDebridSignsInByDeviceCodeAndOut() {
        open(R.id.accountsFragment)
        assertEquals(app.getString(R.string.login), summary("pref_realdebrid_account_sumary"))
        shown().click("pref_realdebrid_account_sumary")
        val login = shown(R.id.realDebridLoginFragment) as RealDebridLoginFragment
        login.binding.deviceCodeButton.performClick()
        // The device-code flow shows a dialog. The test only waits for it, then expects the flow
        // to move on to the preference screen by itself.
        settle { dialog()?.isShowing == true }
        shown(R.id.realDebirdPreferenceFragment)
        // The stored oauth settings include the user name standin.
        assertTrue(preferences.getString("realdebird-oauth-settings", "")!!.contains("standin"))
        activity.navController.popBackStack()
        assertTrue(summary("pref_realdebrid_account_sumary").startsWith("UserName: standin"))

        shown().click("pref_realdebrid_account_sumary")
        shown(R.id.realDebirdPreferenceFragment).click("button_realdebrid_signout")
        confirm()
        assertEquals(app.getString(R.string.login), summary("pref_realdebrid_account_sumary"))
        // Sign-out leaves the token as an empty string rather than removing it, since a removed
        // key would return the null default.
        assertEquals("", preferences.getString("realdebird.access_token", null))
    }

    @Test
    fun allDebridSignsInByPinAndOut() {
        open(R.id.accountsFragment).click("pref_alldebrid_account_sumary")
        val login = shown(R.id.allDebridLoginFragment) as AllDebridLoginFragment
        // The four-character pin is awaited, and the screen then moves on to its preference screen
        // without any click.
        settle { login.binding.pinText.text.length == 4 }
        shown(R.id.allDebridPreferenceFragment)
        assertTrue(preferences.getString("alldebrid.apikey", "")!!.isNotEmpty())
        activity.navController.popBackStack()
        assertTrue(summary("pref_alldebrid_account_sumary").startsWith("UserName: standin"))

        shown().click("pref_alldebrid_account_sumary")
        shown(R.id.allDebridPreferenceFragment).click("button_alldebrid_signout")
        // No confirm is called here, so this sign-out completes on the click alone.
        assertEquals(app.getString(R.string.login), summary("pref_alldebrid_account_sumary"))
    }

    @Test
    fun premiumizeSignsInWithAnApiKeyAndOut() {
        open(R.id.accountsFragment).click("pref_premiumize_account_sumary")
        val login = shown(R.id.premiumizeLoginFragment) as PremiumizeLoginFragment
        // an empty key is refused before any call
        login.binding.loginButton.performClick()
        // texts reads every shown TextView in the window, so the message is found without knowing
        // its view id.
        settle { "Api Key is null" in texts() }
        assertEquals(R.id.premiumizeLoginFragment, destination)
        assertEquals("", preferences.getString("premiumize-oauth-settings", ""))

        login.binding.apiKeyInput.setText("stand-in-key")
        login.binding.loginButton.performClick()
        shown(R.id.premiumizePreferenceFragment)
        assertEquals("stand-in-key", preferences.getString("premiumize.clientid", ""))
        activity.navController.popBackStack()
        assertTrue(summary("pref_premiumize_account_sumary").startsWith("Customer ID:"))

        shown().click("pref_premiumize_account_sumary")
        shown(R.id.premiumizePreferenceFragment).click("button_premiumize_signout")
        // Signing out of this account returns to its login screen, so one more pop is needed to
        // reach the accounts summary.
        shown(R.id.premiumizeLoginFragment)
        activity.navController.popBackStack()
        assertEquals(app.getString(R.string.login), summary("pref_premiumize_account_sumary"))
    }

    @Test
    fun openSubtitlesSignsInInItsDialogAndOut() {
        open(R.id.accountsFragment).click("pref_open_subtitle_summary")
        // Sign-in happens in a dialog over the accounts screen, and the same form is used for both
        // attempts.
        val form = dialog()!!
        fun logIn(password: String) {
            form.findViewById<TextView>(R.id.usernameEditText)!!.text = "standin"
            form.findViewById<TextView>(R.id.passwordEditText)!!.text = password
            form.findViewById<View>(R.id.loginButton)!!.performClick()
        }
        // a refused sign-in shows its error and stores nothing
        logIn("wrong-password")
        val error = form.findViewById<TextView>(R.id.textError)!!
        // Waits on isShown because the refused answer arrives asynchronously.
        settle { error.isShown }
        assertEquals(app.getString(R.string.failed_login), error.text.toString())
        assertEquals("", preferences.getString("pref_open_subtitle_user", ""))

        logIn("stand-in-password")
        shown(R.id.openSubtitlesPreferenceFragment)
        assertTrue(preferences.getString("pref_open_subtitle_access_token", "")!!.isNotEmpty())
        activity.navController.popBackStack()
        // The summary puts a space before the newline after the ID, and the assertion keeps that
        // exact spacing.
        assertEquals("ID: 424201 \nLevel: Sub leecher", summary("pref_open_subtitle_summary"))

        shown().click("pref_open_subtitle_summary")
        val account = shown(R.id.openSubtitlesPreferenceFragment)
        // its refresh of the stored user is over before the sign-out
        settle { account.lifecycleScope.coroutineContext[Job]!!.children.none { it.isActive } }
        account.click("button_open_subtitles_logout")
        confirm()
        // After sign-out the summary shows opensubtitle_login, not the generic login text used by
        // the other accounts.
        assertEquals(app.getString(R.string.opensubtitle_login), summary("pref_open_subtitle_summary"))
    }

    @Test
    fun anUnreachableServiceFailsTheSignInWithoutACrash() {
        val crashes = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught throwables in a list instead of passing them to the default handler,
        // so a crash on any thread shows up as a list entry.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        val addresses = listOf("opensubtitles.url", "premiumize.url", "alldebrid.url").associateWith { System.getProperty(it) }
        // All three services point at a loopback port before the screens open. The original values
        // stay in addresses for the finally block.
        addresses.keys.forEach { System.setProperty(it, "http://127.0.0.1:9/") }
        try {
            val account = open(R.id.openSubtitlesPreferenceFragment)
            // Waiting for the screen's jobs to end shows that the failed call completes instead of
            // hanging.
            settle { account.lifecycleScope.coroutineContext[Job]!!.children.none { it.isActive } }
            activity.navController.navigate(R.id.premiumizeLoginFragment)
            val premiumize = shown(R.id.premiumizeLoginFragment) as PremiumizeLoginFragment
            premiumize.binding.apiKeyInput.setText("stand-in-key")
            premiumize.binding.loginButton.performClick()
            // Each screen reports its own error message through viewModel.error.
            settle { premiumize.viewModel.error.value?.message == "Login failed!!!" }
            activity.navController.navigate(R.id.allDebridLoginFragment)
            val allDebrid = shown(R.id.allDebridLoginFragment) as AllDebridLoginFragment
            // The AllDebrid login screen asks for its PIN when it opens, so no click is needed to
            // reach its failure.
            settle { allDebrid.viewModel.error.value?.message == "Can't get PIN code" }
            // Only IOExceptions are counted, so other throwables that reach the handler do not
            // fail this test.
            assertEquals(emptyList<Throwable>(), crashes.filterIsInstance<IOException>())
        } finally {
            addresses.forEach { (key, address) -> System.setProperty(key, address) }
            // Both the properties and the handler are restored even when an assertion fails,
            // because later tests run in the same process.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun theTmdbKeyIsShownAndAChangeReachesTheClient() {
        val accounts = open(R.id.accountsFragment) as AccountPreferenaceFragment
        val key = accounts.pref("pref_tmdb_api_key") as EditTextPreference
        // The preference starts with the client's key, and a new text reaches accounts.tmdb.apiKey
        // at once, with no separate save step.
        assertEquals(accounts.tmdb.apiKey, key.text)
        key.text = "new-tmdb-key"
        assertEquals("new-tmdb-key", accounts.tmdb.apiKey)
    }
}
