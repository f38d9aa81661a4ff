/*
 * Base class for settings screens. A subclass that implements the change listener is registered
 * with the screen's SharedPreferences after resume and removed before pause, so it hears changes
 * only while it is in front.
 */
package com.dorroro.base

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat

/**
 * A settings screen; a screen that is a SharedPreferences.OnSharedPreferenceChangeListener hears
 * the changes while it is resumed.
 */
abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    /**
     * Left empty so subclasses need not supply preferences.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}

    override fun onResume() {
        super.onResume()
        (this as? SharedPreferences.OnSharedPreferenceChangeListener)?.let {
            preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(it)
        }
    }

    override fun onPause() {
        (this as? SharedPreferences.OnSharedPreferenceChangeListener)?.let {
            preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(it)
        }
        super.onPause()
    }
}
