/*
 * Routes clicks from many screens through one listener: type picks a branch, which casts target to
 * the class it expects. The cast is unchecked, so a type paired with another kind of target throws
 * ClassCastException on click. Types 0 to 11 have their own branches; any other value closes a
 * house-ad interstitial. No state is kept between clicks.
 */
package app.ui

import android.net.Uri
import android.view.View
import androidx.core.os.bundleOf
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDeepLinkRequest
import com.core.ui.ExpandableTextView
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.PersonEntity
import com.domain.persistence.entities.ShowEntity
import com.dorroro.ads.R
import com.dorroro.detail.ui.ShowDetailFragment
import com.dorroro.exoplayer.PlayerActivity
import com.dorroro.home.ui.home.menu.HomeMenuFragment
import com.dorroro.home.ui.home.menu.MyListMenu
import com.dorroro.home.ui.mylist.MyListFragment
import com.dorroro.player.ui.PlayerMenuFragment
import com.dorroro.premiumservices.ui.views.AddMagnetDialogFragment
import com.dorroro.setting.viewmodel.login
import com.dorroro.setting.views.account.premiumize.PremiumizeLoginFragment
import com.dorroro.stream.ui.SubtitlesBottomSheet
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.SettingsControlView
import com.sosoft.housead.HouseAdsInterstitial
import androidx.navigation.findNavController
import extensions.showSnackBarInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.MediaItemHolder
import app.menu.MenuFragment
import navigation.NavigationHelper
import util.AppFeatures

/**
 * Click listener shared by several screens; [type] selects the action run on [target].
 */
class SharedClickHandler(val target: Any, val type: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            // Type 0 toggles expanded text: when expanded, the label becomes read more and the
            // body returns to the view's own maxLines; otherwise the label becomes read less and
            // the body gets unlimited lines.
            0-> {
                val view = target as ExpandableTextView
                val expanded = view.expanded
                val message = view.bodyView
                val toggle = view.toggleView
                toggle.text = if (expanded) {
                    view.resources.getText(R.string.read_more)
                } else {
                    view.resources.getText(R.string.read_less)
                }
                // Both the label and the line limit read the flag before it flips below, so they
                // follow the state as it was on click.
                if (expanded) {
                    message.maxLines = view.maxLines
                } else {
                    message.maxLines = Int.MAX_VALUE
                }
                view.expanded = !view.expanded
            }
            // Type 1 toggles the loaded entity's watched state: a null watched_at counts as
            // unwatched, so it marks watched, else unwatched; with nothing loaded the click does
            // nothing.
            1-> {
                val fragment = target as ShowDetailFragment
                val entity = fragment.viewModel.currentEntity()
                if (entity != null) {
                    if (entity.userAction.watched_at == null) {
                        fragment.viewModel.markWatched(entity)
                    } else {
                        fragment.viewModel.markUnwatched(entity)
                    }
                }
            }
            // Type 2 opens a person's credit by deep link; only the name is encoded, so a name "A
            // & B" goes in as A%20%26%20B and can't split the query, while credit_id goes in as it
            // is.
            2-> {
                val view = target as PersonEntity

                // Found from the clicked view, which must sit inside a navigation host.
                val navController = v.findNavController()
                val uri = String.format("mmat://detail/credit?credit_id=%s&title=%s",
                    view.member.credit_id, Uri.encode(view.name))
                NavigationHelper.navigateToDeepLink(navController, NavDeepLinkRequest(Uri.parse(uri), null, null))
            }
            // Type 3: a movie or show opens its detail screen, an episode the episode list, each
            // bundle holding the entity under its own key plus the title; any other entity does
            // nothing.
            3-> {
                val holder = target as MediaItemHolder
                val navController = v.findNavController()
                val entity = holder.mediaEntity
                if (entity is MovieEntity) {
                    val bundle =
                        bundleOf("movieEntity" to entity).apply {
                            putString("title", entity.general.title)
                        }

                    NavigationHelper.navigate(navController, R.id.movieDetailFragment, bundle)
                } else if (entity is ShowEntity) {

                    val bundle =
                        bundleOf("showEntity" to entity).apply {
                            putString("title", entity.general.title)
                        }

                    NavigationHelper.navigate(navController, R.id.showDetailFragment, bundle)
                } else if (entity is EpisodeEntity) {

                    val bundle =
                        bundleOf("episodeEntity" to entity).apply {
                            putString("title", entity.general.title)
                        }

                    NavigationHelper.navigate(navController, R.id.episodeListFragment, bundle)
                }
            }
            // Type 4 leaves playback through the player's quit dialog.
            4-> {
                val activity = target as PlayerActivity
                activity.showQuitDialog()
            }
            // Type 5 shows the home menu in the menu fragment found by tag; when that fragment is
            // missing nothing shows, yet the sort-order callback is still set.
            5-> {
                val fragment = target as HomeMenuFragment
                val parent = fragment.requireActivity()
                val manager = parent.supportFragmentManager
                val menuFragment = manager.findFragmentByTag("MenuManagerFragmentTag") as? MenuFragment
                val menuItem = fragment.menu
                menuFragment?.showMenu(menuItem)
                menuItem.listener = HomeMenuFragment.SortOrderCallback(fragment)
            }
            // Type 6 shows a new MyListMenu instance in the same tagged fragment on every click.
            6-> {
                val fragment = target as MyListFragment
                val parent = fragment.requireActivity()
                val manager = parent.supportFragmentManager
                val menuFragment = manager.findFragmentByTag("MenuManagerFragmentTag") as? MenuFragment
                menuFragment?.showMenu(MyListMenu())
            }
            // Type 7 opens the feature of the player menu's selected item.
            7-> {
                val fragment = target as PlayerMenuFragment
                val context = fragment.requireContext()
                AppFeatures.open(
                    context,
                    fragment.playerMenuAdapter.selectedItem.value()
                )
            }
            // Type 8 closes the add-magnet dialog.
            8-> {
                val fragment = target as AddMagnetDialogFragment
                fragment.dismiss()
            }
            // Type 9 signs in to Premiumize with the typed key, untrimmed; an empty field only
            // shows a message, else login runs on the IO dispatcher in the view model's scope, so
            // it outlives the fragment's view.
            9-> {
                val fragment = target as PremiumizeLoginFragment
                val code = fragment.binding.apiKeyInput.text.toString()
                if (code.isEmpty()) {
                    fragment.showSnackBarInfo("Api Key is null")
                } else {
                    val model = fragment.viewModel
                    model.viewModelScope.launch(Dispatchers.IO) {
                        model.login(code)
                    }
                }
            }
            // Type 10 opens the subtitle language choice.
            10-> {
                val fragment = target as SubtitlesBottomSheet
                fragment.showLanguageDialog()
            }
            // Type 11 returns audio to automatic: it drops audio overrides, re-enables the audio
            // track type, shows the auto label and closes the settings window.
            11-> {
                val view = (target as SettingsControlView.AudioTrackList).controlView
                // With no player attached the click returns before anything changes.
                val player = view.player ?: return
                val parameters = player.trackSelectionParameters
                view.player.trackSelectionParameters =
                    parameters.buildUpon().clearOverridesOfType(C.TRACK_TYPE_AUDIO).setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false).build()
                val auto = view.resources.getString(cloud.talrolor.sstream.R.string.exo_track_selection_auto)
                view.settingsAdapter.subTexts[1] = auto
                view.settingsWindow.dismiss()
            }
            else-> {
                // Any other type finishes the ad activity first and then, if a listener is set,
                // tells it the ad closed.
                val activity = target as HouseAdsInterstitial.InterstitialActivity
                activity.finish()
                HouseAdsInterstitial.listener?.onAdClosed()
            }
        }
    }
}
