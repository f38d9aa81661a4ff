/*
 * Scales a view up when it gains focus and back down when it loses it, loading the two animation
 * resources afresh on each focus change. The mode given at construction picks a branch, and both
 * branches run the same pair of animations.
 */
package com.dorroro.detail.ui

import android.view.View
import android.view.animation.AnimationUtils
import com.dorroro.ads.R

/**
 * mode is public and read on every focus change: 0 takes the first branch, and any other value
 * takes the second.
 */
class ScaleFocusChangeListener(
    val mode: Int
) : View.OnFocusChangeListener {

    override fun onFocusChange(
        v: View, hasFocus: Boolean
    ) {

        when (mode) {
            0 -> {

                if (hasFocus) {

                    val scaleIn =
                        AnimationUtils.loadAnimation(
                            v.context,
                            R.anim.sacle_in_tv
                        )
                    v.startAnimation(scaleIn)
                    // fillAfter keeps the animation's end state once it finishes, so the focused
                    // view stays scaled instead of snapping back.
                    scaleIn.fillAfter = true

                } else {

                    val scaleOut =
                        AnimationUtils.loadAnimation(
                            v.context,
                            R.anim.scale_out_tv
                        )
                    v.startAnimation(scaleOut)
                    // The same end-state hold applies on the way out, so the view rests at the end
                    // scale of scale_out_tv.
                    scaleOut.fillAfter = true
                }
            }

            else -> {

                if (hasFocus) {

                    val scaleIn =
                        AnimationUtils.loadAnimation(
                            v.context,
                            R.anim.sacle_in_tv
                        )
                    v.startAnimation(scaleIn)
                    scaleIn.fillAfter = true

                } else {

                    val scaleOut =
                        AnimationUtils.loadAnimation(
                            v.context,
                            R.anim.scale_out_tv
                        )
                    v.startAnimation(scaleOut)
                    scaleOut.fillAfter =
                        true
                }
            }
        }
    }
}
