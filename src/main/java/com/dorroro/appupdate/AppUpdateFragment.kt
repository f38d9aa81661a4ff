/*
 * Shows the progress of an app update download and lets the user install the result. It observes
 * the view model's progress and update data, and watches the unique WorkManager work named
 * download_apk. While that work runs, it renders the reported percentage and estimated bytes; on
 * success, it stores the output file URI in apkPath and relabels the action button. The button
 * starts an install only once apkPath is set. A local broadcast receiver, registered in
 * onViewCreated and unregistered in onDestroyView, turns install messages into snackbars.
 */
package com.dorroro.appupdate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.core.net.toUri
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewModelScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.base.BaseFragment
import cloud.talrolor.sstream.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.AppUpdateBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import util.AppFeatures

@AndroidEntryPoint
class AppUpdateFragment : BaseFragment<AppUpdateBinding>() {
    override fun getLayoutId(): Int = R.layout.fragment_app_update
    val viewModel by viewModels<AppUpdateViewModel>()

    companion object {
        const val DEFAULT_PROGRESS = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.progress.observe(viewLifecycleOwner) {
            // Any value above zero shows the loading bar. The install click increments progress,
            // so a started install keeps the bar visible.
            if (it <= DEFAULT_PROGRESS) binding.loadingBar.hide() else binding.loadingBar.show()
        }
        viewModel.updateData.observe(viewLifecycleOwner, UpdateDataObserver(this))
        WorkManager.getInstance(requireContext()).getWorkInfosForUniqueWorkLiveData(
            "download_apk"
        ).observe(
            viewLifecycleOwner
        ) { list ->
            list.forEach { info ->
                AppLogger.logger("${info.tags} is ${info.state.name} ")
                // On success, the full size is shown as both the downloaded and the total amount,
                // and the output URI becomes the file the button installs.
                if (info.state == WorkInfo.State.SUCCEEDED) {
                    binding.tvPercent.text = "100%"
                    binding.progressBar.progress = 100
                    apkPath = info.outputData.getString("key_file_uri")
                    binding.btnAction.text = resources.getString(com.dorroro.ads.R.string.install_now)
                    AppLogger.logger("apkpath = $apkPath")
                    binding.tvSize.text =
                        "${
                            AppFeatures.formatSize(
                                viewModel.updateData.value?.size ?: 0
                            )
                        }/${
                            AppFeatures.formatSize(
                                viewModel.updateData.value?.size ?: 0
                            )
                        }"
                }
                if (info.state == WorkInfo.State.RUNNING) {
                    // The worker reports a percentage, and the downloaded size is estimated from
                    // it: 40 percent of a 1000-byte update gives 40 * 1000 / 100 = 400. If the
                    // update data is absent, the size falls back to 0.
                    val value = info.progress.getInt("progress", 0)
                    binding.tvPercent.text =
                        "${info.progress.getInt("progress", 0)}%"
                    binding.progressBar.progress =
                        value
                    binding.tvSize.text =
                        "${
                            AppFeatures.formatSize(
                                (value * (viewModel.updateData.value?.size ?: 0) / 100)
                            )
                        }/${
                            AppFeatures.formatSize(
                                viewModel.updateData.value?.size ?: 0
                            )
                        }"

                }
            }
        }
        binding.btnAction.setOnClickListener {
            viewModel.viewModelScope.launch {
                val path = apkPath
                // There is no file until the download work succeeds, so earlier taps do nothing.
                if (path == null) return@launch
                viewModel.viewModelScope.launch {
                    viewModel.updateData.value?.let { it1 ->
                        viewModel.progress.value = viewModel.progress.value?.plus(1)
                        withContext(Dispatchers.IO) {
                            // The install is started off the main thread, with the view model
                            // passed explicitly.
                            viewModel.installApkInBackground(viewModel, path.toUri())

                        }
                    }
                }
            }
        }
        // Shows the status messages broadcast while the update is being installed.
        installReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                val message = intent?.getStringExtra("message") ?: return
                showSnackBarInfo(message)
            }
        }
        // This is paired with the unregister in onDestroyView, which uses the same manager.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            installReceiver!!, IntentFilter(InstallReceiver.ACTION_UPDATE_MSG)
        )
    }

    /**
     * Holds the instance that was registered, so that onDestroyView unregisters the same receiver.
     */
    private var installReceiver: BroadcastReceiver? = null
    override fun onDestroyView() {
        if (installReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(installReceiver!!)
        }
        super.onDestroyView()
    }

    /**
     * This is set only from the output data of the succeeded download work and is read by the
     * action button.
     */
    var apkPath: String? = null

}
