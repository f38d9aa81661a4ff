/*
 * Hosts SearchFragment in the fragmentContainer of the search_activity layout.
 */
package com.dorroro.home.ui.homeTv

import android.os.Bundle
import cloud.talrolor.sstream.R
import cloud.talrolor.sstream.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class TvSearchActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.search_activity)
        // Only a fresh start adds the fragment, because after recreation the fragment manager
        // restores the existing one and replacing it would discard its state.
        if (savedInstanceState == null) {
            val fragment = SearchFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit()
        }
    }
}
