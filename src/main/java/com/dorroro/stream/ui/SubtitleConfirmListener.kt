/*
 * On confirm, shows the checked language codes, saves them comma-joined under
 * pref_subtitle_languages, and reloads subtitles when both entity and stream states hold values.
 */
package com.dorroro.stream.ui

import android.content.DialogInterface

class SubtitleConfirmListener(private val checkedItems: BooleanArray,
                              private val subtitleFragment: SubtitlesBottomSheet,
                              private val languageCodes: List<String>) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // checkedItems must be at least as long as languageCodes; codes [en, fr, de] with [true,
        // false, true] keep [en, de], stored as "en,de".
        val selectedLanguages = languageCodes.filterIndexed { index, _ -> checkedItems[index] }
        subtitleFragment.binding.languagesText.text = selectedLanguages.toString()
        // An empty selection still shows "[]" but keeps the previously saved preference.
        if (selectedLanguages.isNotEmpty()) {
            subtitleFragment.sharedPreferences.edit()
                .putString("pref_subtitle_languages",
                    selectedLanguages.joinToString(",")).apply()
            val viewModel = subtitleFragment.viewModel
            val entity = viewModel.entityState.value
            val stream = viewModel.streamState.value
            if (entity != null && stream != null) {
                viewModel.loadSubtitles(entity, stream)
            }
        }
    }
}
