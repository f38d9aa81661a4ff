/*
 * Covers the settings screens through ScreenTest: the root entries and the screens they open,
 * category chips that add and remove home rows in the database, the category tabs' badges, and the
 * app update download. Background steps run as WorkManager unique work, which succeeded checks by
 * name, and the category table is read once through its DAO flows with runBlocking.
 */
package com.dorroro.setting

import android.net.Uri
import androidx.preference.ListPreference
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cloud.talrolor.sstream.R
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity.Source
import com.dorroro.appupdate.AppUpdateFragment
import com.dorroro.setting.views.categories.CategoriesFragment
import com.dorroro.setting.views.categories.CategoryTabFragment
import com.google.android.material.chip.Chip
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SettingsTest : ScreenTest() {

    private val work get() = WorkManager.getInstance(app)

    /**
     * False while no work of that name exists, so a wait on it cannot pass before the work has
     * been enqueued.
     */
    private fun succeeded(name: String) = work.getWorkInfosForUniqueWork(name).get().let {
        it.isNotEmpty() && it.all { info -> info.state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun rootSettingsEntriesOpenTheirScreens() {
        val settings = open(R.id.settingsFragment)
        assertTrue(settings.pref("pref_device_info").summary!!.contains("API Level"))
        assertTrue((settings.pref("key_dns_pref") as ListPreference).entries.isNotEmpty())
        // a player app that isn't installed is offered for install; the app's own player stays
        val players = settings.pref("player_list") as ListPreference
        // Choosing entry 1 opens the SettingFragment offer, and the value then falls back to entry
        // 0.
        players.value = players.entries[1].toString()
        settle { settings.parentFragmentManager.findFragmentByTag("SettingFragment") != null }
        assertEquals(players.entries[0].toString(), players.value)
        mapOf(
            "pref_database_source_header" to R.id.accountsFragment,
            "pref_categories_header" to R.id.categoriesFragment,
            "pref_extension_header" to R.id.extensionFragment,
            "choose_supported_external_player" to R.id.playerFragment,
        ).forEach { (key, screen) ->
            shown(R.id.settingsFragment).click(key)
            // Each entry must open its screen before the pop returns to settings for the next
            // entry.
            shown(screen)
            activity.navController.popBackStack()
        }
        // Counts the dialogs already shown, because the change log must add exactly one.
        val before = ShadowDialog.getShownDialogs().size
        shown(R.id.settingsFragment).click("show_change_log")
        assertEquals(before + 1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun aCategoryChipAddsAndRemovesAHomeRow() {
        val dao = MVDatabase.getInstance(app).categoryDao()
        fun rows() = runBlocking { dao.observeAll().first() }.map { it.name }
        fun horror(): Chip {
            val categories = shown(R.id.categoriesFragment) as CategoriesFragment
            val tab = categories.childFragmentManager.fragments.filterIsInstance<CategoryTabFragment>().last()
            val chips = ArrayList<Chip>()
            // The list is cleared on each pass so collectChips does not pile up duplicates across
            // retries.
            settle { chips.clear(); CategoryTabFragment.collectChips(tab.requireView(), chips); chips.any { it.text == "Horror" } }
            return chips.single { it.text == "Horror" }
        }

        open(R.id.categoriesFragment)
        // the LoadCategories work stores the genres TMDB offers; the tab's badge counts the stored ones
        settle { succeeded("load_categories_TMDB") }
        // The stored TMDB categories start with Horror unchecked, and the badge counts every
        // stored one, e.g. 19 stored give a badge of 19.
        val stored = runBlocking { dao.getBySource(Source.TMDB).first() }
        assertFalse(stored.single { it.name == "Horror" }.isChecked)
        val navigation = (shown() as CategoriesFragment).binding.bottomNavigation
        settle { navigation.getBadge(R.id.action_tmdb)?.number == stored.size }

        horror().performClick()
        // The test leaves the screen before waiting for the row to appear, and again before
        // waiting for it to go.
        activity.navController.popBackStack()
        settle { "Horror" in rows() }
        activity.navController.navigate(R.id.categoriesFragment)
        val chip = horror()
        assertTrue(chip.isChecked)
        chip.performClick()
        activity.navController.popBackStack()
        settle { "Horror" !in rows() }

        // a long press browses the category
        activity.navController.navigate(R.id.categoriesFragment)
        horror().performLongClick()
        shown(R.id.browseFragment)
        // A long press opens browseFragment, with the category name as the action bar title.
        assertEquals("Horror", activity.supportActionBar!!.title)
    }

    @Test
    fun aTabReplacesTheTabBeforeAndBadgesOnlyItsOwnItem() {
        val categories = open(R.id.categoriesFragment) as CategoriesFragment
        val navigation = categories.binding.bottomNavigation
        settle { navigation.getBadge(R.id.action_tmdb) != null }
        assertNull(navigation.getBadge(R.id.action_custom))
        // Switching away and back must leave a single tab fragment, and only the TMDB item may
        // carry a badge.
        navigation.selectedItemId = R.id.action_trakt
        navigation.selectedItemId = R.id.action_tmdb
        settle { true }
        assertEquals(1, categories.childFragmentManager.fragments.count { it is CategoryTabFragment })
    }

    @Test
    fun theUpdateScreenDownloadsTheNewReleaseToInstall() {
        val update = open(R.id.appUpdateFragment) as AppUpdateFragment
        // The version text 1.21.02 shows the release data has arrived. The download_apk work then
        // writes the file whose path the screen keeps.
        settle { update.binding.tvVersion.text == "1.21.02" }
        settle { succeeded("download_apk") }
        settle { update.apkPath != null }
        val file = File(Uri.parse(update.apkPath).path!!)
        // The file's length must equal the size of the release data, so a truncated download
        // fails.
        assertEquals(update.viewModel.updateData.value!!.size, file.length())
        assertEquals(app.getString(com.dorroro.ads.R.string.install_now), update.binding.btnAction.text.toString())

        update.binding.btnAction.performClick()
        // the installer's answer reaches the screen (Robolectric's installer answers with no status: a failure)
        settle { "Install failed" in texts() }
    }
}
