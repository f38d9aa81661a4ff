/*
 * Builds the root settings screen from an XML resource and wires up its rows. Header rows open
 * other screens through NavigationHelper. The DNS and player lists get their choices at run time,
 * and the device-info row shows build details. The player list uses the same display names from
 * PlayerManager as both entries and values, so a change to "player_list" is matched back to its
 * provider by name. That provider becomes PlayerManager's provider only when its app is installed;
 * otherwise the old value is restored and a dialog offers the app.
 */
package com.dorroro.setting

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.SwitchPreference
import cloud.talrolor.sstream.MainActivity
import cloud.talrolor.sstream.R
import com.dorroro.player.PlayerManager
import dialogs.PlayerChoiceDialogFragment
import logging.AppLogger
import navigation.NavigationHelper
import com.dorroro.base.BasePreferenceFragment
import util.AppFeatures
import util.AppInfo

class SettingsFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener {


    /**
     * The preference tree is loaded first because every findPreference below returns null for keys
     * the XML lacks. Each wiring step is guarded by a null check or a safe call, so a missing row
     * is skipped rather than failing.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.root_preferences, rootKey)

        findPreference<Preference>("pref_database_source_header")?.setOnPreferenceClickListener {
            NavigationHelper.navigate(findNavController(), R.id.accountsFragment)
            true
        }
        val adPreference = findPreference<Preference>("key_ad_preference")
        val parentCategory: PreferenceCategory? =
            findPreference<PreferenceCategory>("key_service_pref_category")
        // The ad row is taken out of the service category only when both are found; otherwise the
        // screen is left as the XML built it.
        if (adPreference != null && parentCategory != null) {
            parentCategory.removePreference(adPreference)
        }
        findPreference<Preference>("pref_categories_header")?.setOnPreferenceClickListener {
            NavigationHelper.navigate(findNavController(), R.id.categoriesFragment)
            true
        }

        // Returning true marks the click as handled, so the Preference does not go on to its own
        // fragment or intent; this row and the themes and backup rows therefore do nothing when
        // tapped.
        findPreference<Preference>("key_media_content")?.setOnPreferenceClickListener {
            true
        }

        findPreference<Preference>("pref_themes_header")?.setOnPreferenceClickListener {
            true
        }
        findPreference<Preference>("pref_extension_header")?.setOnPreferenceClickListener {
            NavigationHelper.navigate(findNavController(), R.id.extensionFragment)
            true
        }
        findPreference<Preference>("choose_supported_external_player")?.setOnPreferenceClickListener {
            NavigationHelper.navigate(findNavController(), R.id.playerFragment)
            true
        }

        val preference = findPreference<ListPreference>("key_dns_pref")
        if (preference != null) {
            val intValues = resources.getIntArray(com.dorroro.ads.R.array.dns_pref_values)
            val strValues = resources.getStringArray(com.dorroro.ads.R.array.dns_pref)
            // ListPreference stores strings, so the integer values are turned into text: a value
            // of 2 is saved and read back as "2". Entries and values pair up by index, so both
            // arrays must have the same length.
            preference.entryValues = intValues.map { it.toString() }.toTypedArray()
            preference.entries = strValues
            preference.setDefaultValue(resources.getString(com.dorroro.ads.R.string.none))
        }


        // Returning true from a change listener lets the new switch state be saved.
        findPreference<SwitchPreference>("pref_auto_check_update")?.setOnPreferenceChangeListener { _, _ ->
            true
        }
        // commit writes synchronously, so the version key is gone before the dialog is shown. The
        // cast requires the host activity to be MainActivity; otherwise the tap throws
        // ClassCastException.
        findPreference<Preference>("show_change_log")?.setOnPreferenceClickListener {
            // The change log shows once a version: asked for here, it shows again.
            preferenceManager.sharedPreferences?.edit()?.remove("pref_show_change_log_" + AppInfo.getVersionName(requireContext()))?.commit()
            (requireActivity() as MainActivity).showChangeLogDialog()
            true
        }

        findPreference<Preference>("key_backup_restore")?.setOnPreferenceClickListener {
            true
        }
        findPreference<Preference>("pref_device_info")?.let { pref ->
            val context = requireContext()
            AppLogger.log("getDeviceSuperInfo")
            // keeps whatever was collected before a failure
            var deviceInfo = ""
            try {
                deviceInfo = " Build version: " + AppFeatures.getAppBuildType(context)
                deviceInfo += "\n OS Version: " + Build.VERSION.RELEASE
                deviceInfo += "\n API Level: " + Build.VERSION.SDK_INT
                deviceInfo += "\n DEVICE: " + Build.DEVICE
                deviceInfo += "\n MODEL: " + Build.MODEL
                // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the device's
                // preferred one.
                deviceInfo += "\n CPU_ABI: " + Build.SUPPORTED_ABIS[0]
                deviceInfo += "\n HARDWARE: " + Build.HARDWARE
                deviceInfo += "\n MANUFACTURER: " + Build.MANUFACTURER
                deviceInfo += "\n USER: " + Build.USER
                deviceInfo += "\n HOST: " + Build.HOST
                AppLogger.log(" | Device Info > $deviceInfo")
            } catch (e: Exception) {
                AppLogger.e("Error getting Device INFO" + e.message)
            }
            pref.summary = deviceInfo
        }
        // Entries and values are both the providers' display names, so the saved value is a name
        // and onSharedPreferenceChanged finds its provider by comparing names. The provider string
        // held by PlayerManager is selected as the current value.
        val preferencePlayerList = findPreference<ListPreference>("player_list")
        val arrayPlayers = PlayerManager.getInstance().availableProviders.map { provider ->
            provider.displayName
        }.toTypedArray()
        preferencePlayerList?.entries = arrayPlayers
        preferencePlayerList?.entryValues = arrayPlayers
        preferencePlayerList?.setDefaultValue(PlayerManager.getInstance().provider)
        preferencePlayerList?.value = PlayerManager.getInstance().provider
        if (preferencePlayerList?.entry != null) {
            preferencePlayerList.summary = "${preferencePlayerList.entry} is default player, tap to select another"
        }
        preferencePlayerList?.summary = PlayerManager.getInstance().provider + " is default player, tap to select another"
    }


    override
    /**
     * Reacts only to "player_list". The selected entry's text is matched to a provider by display
     * name, and first throws NoSuchElementException when no provider has that name. A null package
     * name is checked as an empty string.
     */
    fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == "player_list") {
            val playerListPreference = findPreference<ListPreference>("player_list")
            val selectedProvider = PlayerManager.getInstance().availableProviders.first { provider ->
                provider.displayName == playerListPreference?.entry.toString()
            }
            val alreadyInstallPackage =
                AppFeatures.isInstalled(requireContext(), selectedProvider.packageName ?: "")
            // If the app is installed, the choice is kept and becomes PlayerManager's provider
            // under its display name. If not, the list returns to the current provider and a
            // PlayerChoiceDialogFragment receives the app name and package under "appName" and
            // "packageName".
            if (alreadyInstallPackage) {
                playerListPreference?.summary = "${playerListPreference?.entry} is default player, tap to select other"
                PlayerManager.getInstance().provider = playerListPreference?.entry.toString()
            } else {
                // restore the previous player until the selected app is installed
                playerListPreference?.value = PlayerManager.getInstance().provider
                val appName = selectedProvider.displayName
                val pkgName = selectedProvider.packageName!!
                val bottomSheetDialog = PlayerChoiceDialogFragment()
                bottomSheetDialog.arguments = bundleOf("appName" to appName, "packageName" to pkgName)
                bottomSheetDialog.show(parentFragmentManager, "SettingFragment")
            }
        }
    }
    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
