/*
 * Dispatches one View click to one of thirteen actions chosen by an integer code, and each action
 * casts the stored target to a specific fragment, view or helper type. Codes 0 through 11 are
 * matched explicitly and any other code falls through to the password-visibility toggle. A code
 * paired with the wrong target therefore fails with ClassCastException at click time, not at
 * construction. The install and category branches launch coroutines in the target view model's
 * viewModelScope.
 */
package app.menu

import android.net.Uri
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.findNavController
import navigation.NavigationHelper
import app.textinput.ClearTextAction
import app.textinput.PasswordToggleAction
import app.view.ViewClickHandler
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.EpisodeEntity
import com.dorroro.ads.AdTestingFragment
import com.dorroro.ads.R
import com.dorroro.appupdate.AppUpdateFragment
import com.dorroro.detail.ui.EpisodeDetailFragment
import com.dorroro.detail.ui.MovieDetailFragment
import com.dorroro.detail.ui.ShowDetailFragment
import com.dorroro.home.ui.home.menu.DialogClickListener
import com.dorroro.home.ui.home.menu.HomeMenuFragment
import com.dorroro.setting.viewmodel.addCategory
import com.dorroro.setting.viewmodel.removeCategory
import com.dorroro.setting.views.categories.CategoryTabFragment
import com.google.android.exoplayer2.ui.SettingsControlView
import com.google.android.material.chip.Chip
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Shared click listener; [kind] selects which action runs on [target].
 */
class ClickListener(
    val target: Any,
    val kind: Int,
    ) : View.OnClickListener {
    /**
     * kind is read on every click; the listener keeps no state of its own between clicks.
     */
    override fun onClick(v: View) {
        when (kind) {
            // Pops one submenu; MenuFragment's back-stack listener then updates the drawer and
            // back button.
            0 -> (target as MenuFragment).childFragmentManager.popBackStack()
            1 -> AdTestingFragment.onShowNativeClick(target as AdTestingFragment, v)
            2 -> {
                val fragment = target as AppUpdateFragment
                val text = fragment.binding.btnAction.text
                // Proceeds only when the action button shows the install label; any other label
                // does nothing here.
                if (text != fragment.resources.getString(R.string.cancel)
                    && text == fragment.resources.getString(R.string.install_now)
                ) {
                    // apkPath holds a URI string; when it is null, the click is ignored.
                    val downloadedFileUri = fragment.apkPath
                    if (downloadedFileUri != null) {
                        val uri = Uri.parse(downloadedFileUri)
                        // Maps a content URI to a filesystem path through the "_data" column,
                        // falling back to the URI's own path when query returns null.
                        val cursor = fragment.requireActivity().contentResolver
                            .query(uri, arrayOf("_data"), null, null, null)
                        val path = if (cursor != null) {
                            cursor.use {
                                val columnIndex = it.getColumnIndexOrThrow("_data")
                                // Reads the first row only, and use closes the cursor even if
                                // reading throws.
                                it.moveToFirst()
                                it.getString(columnIndex)
                            }
                        } else {
                            uri.path
                        }
                        val file = File(path)
                        // getUriForFile throws if the path lies outside the roots configured for
                        // the provider with authority package name plus ".provider".
                        val contentUri = FileProvider.getUriForFile(
                            fragment.requireContext(),
                            fragment.requireActivity().packageName + ".provider",
                            file
                        )
                        val model = fragment.viewModel
                        val apkUri = contentUri!!
                        // Runs the install on the main dispatcher in the view model's scope, so
                        // clearing the view model cancels it.
                        model.viewModelScope.launch(Dispatchers.Main) { model.installApkInBackground(model, apkUri) }
                    }
                }
            }
            3 -> {
                val fragment = target as EpisodeDetailFragment
                // A null current entity makes the click a no-op.
                val entity = fragment.viewModel.currentEntity()
                if (entity != null) {
                    // collected_at is the toggle state: null adds the entity to the collection,
                    // and any non-null value removes it.
                    if (entity.userAction.collected_at == null) {
                        fragment.viewModel.addToCollection(entity)
                    } else {
                        fragment.viewModel.removeFromCollection(entity)
                    }
                }
            }
            4 -> {
                val fragment = target as MovieDetailFragment
                val entity = fragment.viewModel.currentEntity()
                if (entity != null) {
                    // watched_at is the toggle state: null marks the entity watched, and any
                    // non-null value marks it unwatched.
                    if (entity.userAction.watched_at == null) {
                        fragment.viewModel.markWatched(entity)
                    } else {
                        fragment.viewModel.markUnwatched(entity)
                    }
                }
            }
            5 -> {
                val fragment = target as ShowDetailFragment
                // Navigates only when an episode is selected, passing the entity under
                // "episodeEntity" and its title under "title".
                val entity: EpisodeEntity? = fragment.viewModel.selectedEpisode.value
                if (entity != null) {
                    val bundle = bundleOf("episodeEntity" to entity)
                    bundle.putString("title", entity.general.title)
                    NavigationHelper.navigate(fragment.findNavController(), R.id.episodeDetailFragment, bundle)
                }
            }
            6 -> {
                val fragment = target as HomeMenuFragment
                val title = fragment.resources.getString(cloud.talrolor.sstream.R.string.select_vote_avergare_gte)
                val onVoteSelected = HomeMenuFragment.OnVoteSelected(fragment)
                // Builds parallel lists: labels "≥ 9" down to "≥ 1" and votes 9 down to 1. "Any"
                // with a null vote is then inserted at index 0, giving ten rows where row 1 is "≥
                // 9" with vote 9.
                val labels = (9 downTo 1).map { "\u2265 $it" }.toMutableList()
                val votes = (9 downTo 1).toMutableList<Int?>()
                labels.add(0, "Any")
                votes.add(0, null)
                // The adapter rows and the votes list share one index order, and
                // DialogClickListener receives the list together with the vote callback.
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(title)
                    .setAdapter(
                        ArrayAdapter(fragment.requireContext(), android.R.layout.simple_list_item_1, labels),
                        DialogClickListener(0, onVoteSelected, votes)
                    )
                    .show()
            }
            7 -> {
                val fragment = target as CategoryTabFragment
                // Flips the view's selected flag; whether the category is added or removed depends
                // on the chip's checked state instead.
                v.isSelected = !v.isSelected
                val chip = v as Chip
                // The chip's tag must hold its CategoryEntity, which is added or removed on the IO
                // dispatcher.
                if (chip.isChecked) {
                    val model = fragment.getViewModel()
                    val entity = chip.tag as CategoryEntity
                    model.viewModelScope.launch(Dispatchers.IO) { model.addCategory(entity) }
                } else {
                    val model = fragment.getViewModel()
                    val entity = chip.tag as CategoryEntity
                    model.viewModelScope.launch(Dispatchers.IO) { model.removeCategory(entity) }
                }
            }
            8 -> SettingsControlView.handleClick(target as SettingsControlView)
            9 -> {
                val holder = target as SettingsControlView.SettingViewHolder
                // The row index selects the submenu: 0 for the playback speed adapter, 1 for the
                // audio track adapter.
                val position = holder.bindingAdapterPosition
                val controlView = holder.controlView
                val anchor = controlView.settingsAnchor
                // Positions 0 and 1 each require a non-null settings anchor. Any other position dismisses the settings window.
                if (position == 0) {
                    controlView.showSettingsWindow(controlView.playbackSpeedAdapter, anchor!!)
                } else if (position == 1) {
                    controlView.showSettingsWindow(controlView.audioTrackAdapter, anchor!!)
                } else {
                    controlView.settingsWindow.dismiss()
                }
            }
            10 -> ViewClickHandler.handleClick(target as ViewClickHandler, v)
            11 -> {
                val action = target as ClearTextAction
                val editText = action.editText
                // With no edit text the click is ignored; otherwise the text is emptied and
                // refreshState updates the action to match.
                if (editText != null) {
                    editText.text?.clear()
                    action.refreshState()
                }
            }
            else -> {
                // Every kind outside 0 to 11 lands here, so the target must be a
                // PasswordToggleAction.
                val action = target as PasswordToggleAction
                val editText = action.editText
                if (editText != null) {
                    // Saves the cursor position because swapping the transformation method can
                    // reset the selection; -1, meaning no selection, is not restored.
                    val selectionEnd = editText.selectionEnd
                    val current = action.editText
                    // A password transformation hides the text, so removing it shows the text, and
                    // otherwise the mask is applied.
                    if (current != null && current.transformationMethod is PasswordTransformationMethod) {
                        action.editText.transformationMethod = null
                    } else {
                        action.editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (selectionEnd >= 0) {
                        action.editText.setSelection(selectionEnd)
                    }
                    action.refreshState()
                }
            }
        }
    }
}
