/*
 * Lists one account preference per service and, on every resume, rebuilds each summary and click
 * action from a JSON object saved in shared preferences. For Trakt, Real-Debrid, AllDebrid,
 * Premiumize and OpenSubtitles, a stored object leads to an account summary with a logout or
 * account listener; no object leads to a login prompt with a login listener. The same listener
 * classes serve several services, with an integer kind picking the service, so the numbers must
 * stay in step across classes. A force_pref_click argument then fires one preference's click once.
 * TMDB API key edits are copied into the injected client.
 */
package com.dorroro.setting.views.account

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import cloud.talrolor.sstream.R
import com.domain.network.api.openSubtitle.models.User
import com.domain.network.api.premiumize.models.PremiumizeUserInfo
import com.domain.network.api.realdebrid.model.RealDebridUserInfor
import com.google.gson.Gson
import com.dorroro.base.BasePreferenceFragment
import com.uwetrottmann.trakt5.entities.Settings
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import listeners.LoginRedirectListener
import opensubtitles.OpenSubtitlesClient
import opensubtitles.OpenSubtitlesOAuthSettings
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter
import network.TmdbClient
import util.AppFeatures

@AndroidEntryPoint
class AccountPreferenaceFragment: BasePreferenceFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        const val requestCode = 0
    }

    @Inject
    lateinit var tmdb: TmdbClient

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var openSubtitleV1Api: OpenSubtitlesClient

    @Inject
    lateinit var openSubtitleOAuthSettings: OpenSubtitlesOAuthSettings

    /**
     * Set from outside this class when the OpenSubtitles login dialog is shown.
     */
    var alertDialog: AlertDialog? = null


    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.service_preferences, rootKey)
        // Fills the editor with the key the client is using now, so the field opens with the live
        // value.
        findPreference<EditTextPreference>("pref_tmdb_api_key")?.text = tmdb.apiKey

    }
    /**
     * Runs on each return to this screen, so a login or logout done in another screen shows up
     * here.
     */
    override fun onResume() {
        // Trakt
        val settings = gson.fromJson<Settings>(
            preferenceManager.sharedPreferences?.getString("trakt-oauth-settings", ""),
            Settings::class.java
        )

        val traktPreference = findPreference<Preference>("pref_trakt_account_sumary")


        if (settings != null) {
            traktPreference?.summary = StringBuilder().apply {
                append("UserName: ${settings.user.username}\n")


                val date = settings.user.joined_at.toLocalDate()
                // The pattern comes from AppFeatures.dateFormat(); only the date part of the join
                // time is shown.
                val formatter = DateTimeFormatter.ofPattern(AppFeatures.dateFormat())
                 append("Joined at: ${formatter.format(date)}")
            }
            // Kind 2 is Trakt here, matching the fallback branch of LoginClickListener below.
            traktPreference?.onPreferenceClickListener = LogoutClickListener(this,2)
        } else {
            // User is not logged in
            traktPreference?.summary = getString(R.string.login)
            traktPreference?.onPreferenceClickListener = LoginClickListener(this,2)
        }

        //Realdebrid
        val realDebrid = gson.fromJson<RealDebridUserInfor>(
            preferenceManager.sharedPreferences?.getString("realdebird-oauth-settings", ""),
            RealDebridUserInfor::class.java
        )

        val realDebridPreference = findPreference<Preference>("pref_realdebrid_account_sumary")
        if (realDebrid != null) {
            realDebridPreference?.summary = StringBuilder().apply {
                append("UserName: ${realDebrid.username}\n")
                // ZonedDateTime.parse needs an ISO zoned date-time string, so any other stored
                // expiration throws DateTimeParseException and onResume stops here.
                val date = ZonedDateTime.parse(realDebrid.expiration).toLocalDate()
                val formatter = DateTimeFormatter.ofPattern(AppFeatures.dateFormat())
                append("Expired At: ${formatter.format(date)}")
            }
            realDebridPreference?.onPreferenceClickListener = ShowAccountClickListener(this, 0)
        } else {
            // User is not logged in
            realDebridPreference?.summary = getString(R.string.login)
            // Real-Debrid logs in through LoginRedirectListener, not LoginClickListener, which has
            // no Real-Debrid branch.
            realDebridPreference?.onPreferenceClickListener = LoginRedirectListener(this, 1)
        }
        //allDebrid
        val allDebrid = gson.fromJson(
            preferenceManager.sharedPreferences?.getString("alldebrid-oauth-settings", ""),
            com.domain.network.api.alldebrid.model.User::class.java
        )

        val alldebridPreference = findPreference<Preference>("pref_alldebrid_account_sumary")
        if (allDebrid != null) {
            alldebridPreference?.summary = allDebrid.toShortString()
            // Kind 0 is AllDebrid for both the logout and the login listener.
            alldebridPreference?.onPreferenceClickListener = LogoutClickListener(this, 0)
        } else {
            // User is not logged in
            alldebridPreference?.summary = getString(R.string.login)
            alldebridPreference?.onPreferenceClickListener = LoginClickListener(this, 0)
        }
        //premiumize
        val premiumize = gson.fromJson<PremiumizeUserInfo>(
            preferenceManager.sharedPreferences?.getString("premiumize-oauth-settings", ""),
            PremiumizeUserInfo::class.java
        )
        val premiumizePreference = findPreference<Preference>("pref_premiumize_account_sumary")
        // Unlike the other services, the check uses toString: a null object gives a null string,
        // so isNullOrBlank is true and the login branch runs; a non-null object whose toString is
        // blank also counts as logged out.
        if (!premiumize?.toString().isNullOrBlank()) {
            premiumizePreference?.summary = premiumize.toString()
            premiumizePreference?.onPreferenceClickListener = LogoutClickListener(this,1)
        } else {
            // User is not logged in
            premiumizePreference?.summary = getString(R.string.login)
            premiumizePreference?.onPreferenceClickListener = LoginClickListener(this,1)
        }
        val openSubtitlePreference = findPreference<Preference>("pref_open_subtitle_summary")
        val openSubtitlesUser: User?
        val openSubtitlesString = openSubtitleOAuthSettings.preferences.getString("pref_open_subtitle_user" , "" )
        // An empty or missing string gives null without calling Gson.
        openSubtitlesUser  = if (!openSubtitlesString.isNullOrEmpty()){
            openSubtitleOAuthSettings.gson.fromJson(openSubtitlesString, User::class.java)
        }else{
            null
        }

        if (openSubtitlesUser != null) {
            openSubtitlePreference?.summary = StringBuilder().apply {
                append("ID: ${openSubtitlesUser.user_id} \n")
                append("Level: ${openSubtitlesUser.level}")
            }
            openSubtitlePreference?.onPreferenceClickListener = ShowAccountClickListener(this,1)
        } else {
            // User is not logged in
            openSubtitlePreference?.summary = getString(R.string.opensubtitle_login)
            // Kind 0 is not read on a click; the preference goes in as target so the login
            // listener can receive it.
            openSubtitlePreference?.onPreferenceClickListener = AccountActionHandler(0, this, openSubtitlePreference)
        }
        // A screen that sent the user here to sign in names the preference to open at once.
        arguments?.getString("force_pref_click")?.let { key ->
            arguments?.remove("force_pref_click")
            // The argument was removed first, so later resumes do not click again; an unknown key
            // or a preference without a listener does nothing.
            findPreference<Preference>(key)?.let { it.onPreferenceClickListener?.onPreferenceClick(it) }
        }
        super.onResume()
    }

    /**
     * Only the TMDB key is copied into the client; the TVDB key and all other keys change nothing.
     * A null preferences object sets the client key to null.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "pref_tmdb_api_key" -> tmdb.apiKey = sharedPreferences?.getString(key, "")
            "pref_tvdb_api_key" -> {}
        }
    }
}
