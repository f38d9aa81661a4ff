/*
 * Builds the intent that plays a stream in a chosen player. The app's own player gets an explicit
 * intent to PlayerActivity, with the headers packed in a Bundle. Any other player gets a video
 * ACTION_VIEW intent carrying the extras that external players read.
 */
package com.dorroro.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.dorroro.exoplayer.PlayerActivity
import playback.PlaybackRequest
import playerkit.MediaIntents

/**
 * A video player the app can hand a stream to: the app's own PlayerActivity (no [packageName] of
 * another app) or an installed player app.
 */
data class PlayerProvider(val displayName: String, val packageName: String?) {

    /** The intent that plays [request] in this player; every player reports "position" back. */
    fun intent(context: Context, request: PlaybackRequest): Intent {
        val uri = Uri.parse(request.url)
        // Missing headers count as none. The Bundle is then empty, and the external headers extra
        // is left out.
        val headers = request.info.headers.orEmpty()
        val subtitle = request.subtitleUrl?.let { Uri.parse(it) }
        // The built-in player is used only when packageName equals the app's own package. Any
        // other value, null included, takes the ACTION_VIEW branch.
        return if (packageName == context.packageName) {
            Intent(context, PlayerActivity::class.java).apply {
                // The keys PlayerActivity and MediaIntents read.
                action = "com.google.android.exoplayer.demo.action.VIEW"
                data = uri
                putExtra(MediaIntents.TITLE_EXTRA, request.title)
                putExtra("position", request.position)
                putExtra("request_properties", Bundle().apply { headers.forEach { (k, v) -> putString(k, v) } })
                subtitle?.let {
                    putExtra(MediaIntents.SUBTITLE_URI_EXTRA, it.toString())
                    putExtra(MediaIntents.SUBTITLE_LANGUAGE_EXTRA, request.subtitleLanguage)
                }
            }
        } else {
            Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uri, "video/*")
                // With a null packageName no package is set, so any installed app that handles
                // video may answer.
                setPackage(packageName)
                putExtra("title", request.title)
                // MX Player reads an Int position and String pairs of headers, VLC a Long position.
                putExtra("position", request.position.toInt())
                // A position of 0, or a negative one, asks the player to start from the beginning.
                putExtra("from_start", request.position <= 0)
                // Headers become one flat array of key then value: {a=1, b=2} gives [a, 1, b, 2].
                if (headers.isNotEmpty()) putExtra("headers", headers.flatMap { listOf(it.key, it.value) }.toTypedArray())
                putExtra("return_result", true)
                subtitle?.let {
                    putExtra("subs", arrayOf(it))
                    putExtra("subs.enable", arrayOf(it))
                    putExtra("subtitles_location", it.toString())
                }
            }
        }
    }
}
