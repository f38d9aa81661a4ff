/*
 * A bottom sheet that lists subtitle search results, lets the user pick subtitle languages, and
 * starts downloads through SubtitleViewModel. onViewCreated sets up the list and adapter, then
 * observes the view model's languages, download result, subtitle list, error and loading count.
 * Tapping a row downloads the first file of that subtitle for the current stream state. The
 * language dialog needs the language list first: if it is missing, the dialog requests it, and the
 * languages observer reopens the dialog once the list arrives.
 */
package com.dorroro.stream.ui

import app.base.BaseBottomSheet as BaseBindingBottomSheet
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import cloud.talrolor.sstream.R
import com.domain.network.api.openSubtitle.models.DownloadErrorBody
import com.dorroro.ads.R as AdsR
import com.dorroro.stream.ui.viewmodel.SubtitleViewModel
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import databinding.SubtitlesBottomSheetBinding
import adapters.SubtitleAdapter
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import user.UserProfile
import playback.PlaybackRequest
import decorations.DividerItemDecoration as LineDivider

@AndroidEntryPoint
class SubtitlesBottomSheet : BaseBindingBottomSheet<SubtitlesBottomSheetBinding>() {

    interface Listener {
        fun onPlay(watchLog: PlaybackRequest)
        fun onDismiss()
    }

    var listener: Listener? = null
    var adapter : SubtitleAdapter? = null
    /**
     * Both lateinit fields are injected when the sheet is attached, before onViewCreated reads
     * them.
     */
    @Inject lateinit var profile : UserProfile
    @Inject lateinit var sharedPreferences: SharedPreferences
    val viewModel: SubtitleViewModel by viewModels()

    override fun getLayoutId() = R.layout.subtitles_bottom_sheet
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.subtitlesRecycler.layoutManager = LinearLayoutManager(requireContext())
        adapter = SubtitleAdapter { data ->
                viewModel.streamState.value?.let {
                    // Only the first file's id is used, and a tap does nothing while streamState
                    // has no value.
                    viewModel.downloadFile(data.attributes.files[0].file_id, data.attributes.language, it)
                }
            }
        binding.subtitlesRecycler.adapter = adapter
        binding.subtitlesRecycler.addItemDecoration(LineDivider(requireContext()))
        // The label shows the stored language string in brackets, so "en,fr" becomes "[en,fr]".
        // The profile's languages are the default when the preference key is unset.
        binding.languagesText.text = "[${sharedPreferences.getString("pref_subtitle_languages", profile.subtitleLanguages)!!}]"
        binding.languagesText.setOnClickListener{
            showLanguageDialog()
        }
        // Each emission reopens the dialog, which completes the request made by showLanguageDialog
        // when the list was still missing.
        viewModel.languages.observe(viewLifecycleOwner){
            showLanguageDialog()
        }
        viewModel.downloadResult.observe(viewLifecycleOwner, DownloadResultObserver(this))
        viewModel.subtitleList.observe(viewLifecycleOwner){
            adapter?.submitList(it.second)
        }
        // Errors with a null message are ignored. Otherwise the message is parsed as a
        // DownloadErrorBody JSON, and if parsing throws, the generic download-error string stays.
        viewModel.error.observe(viewLifecycleOwner){ throwable ->
            throwable.message?.let { errorBody ->
                val gson = Gson()
                var string = resources.getString(R.string.opensubtitle_download_error)
                try {
                    val errorResponse = gson.fromJson(errorBody, DownloadErrorBody::class.java)
                    string = "${errorResponse.message}\nCheck OpenSubtitle account in setting"
                }catch (_ : Exception){}
                // The snackbar stays until acted on or dismissed, its action opens the
                // OpenSubtitles settings screen, and the sheet closes right after showing it.
                Snackbar.make(requireActivity().findViewById(AdsR.id.main_drawer_layout),string,Snackbar.LENGTH_INDEFINITE).setAction(R.string.goto_setting){
                    AppRouter.openSettings(requireActivity(),R.id.openSubtitlesPreferenceFragment)
                }.show()
                dismiss()
            }
        }
        // The progress bar is visible only while the count is positive.
        viewModel.loadingCount.observe(viewLifecycleOwner){ value ->
            if(value <= 0) binding.progressBar.hide()
            else binding.progressBar.show()
        }
    }
    fun showLanguageDialog() {
        // With no languages loaded yet, a fetch is started and the method returns, leaving the
        // dialog to the languages observer.
        val languages = viewModel.languages.value ?: run{
            viewModel.getLanguages()
            return
        }
        val title = resources.getString(R.string.language)
        val items = languages.map {
            it.language_name.toString()
        }
        val lang = sharedPreferences.getString("pref_subtitle_languages", profile.subtitleLanguages)!!
        val checkedItems = ArrayList<Boolean>()
        val langCodes = languages.map {
            it.language_code.toString()
        }
        languages.forEach {
            // This is a substring test on the stored string: with "en,fr", the codes "en" and "fr"
            // start checked and "de" does not.
            checkedItems.add(lang.contains(it.language_code.toString()))
        }
        val checkedArray = checkedItems.toTypedArray().toBooleanArray()
        // The dialog edits checkedArray in place. The OK button passes that same array with
        // langCodes, whose indexes match items.
        AlertDialog.Builder(requireContext()).setTitle(title).setMultiChoiceItems(items.toTypedArray(), checkedArray
        ) { _, index, isChecked ->
            checkedArray[index] = isChecked
        }.setPositiveButton("OK",SubtitleConfirmListener(checkedArray,this,langCodes)).show()
    }
}
