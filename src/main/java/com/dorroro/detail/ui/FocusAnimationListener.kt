/*
 * Plays a scale-in animation when a view gains focus and a scale-out animation when it loses
 * focus; every value of type takes the same path.
 */
package com.dorroro.detail.ui

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.dorroro.ads.R

class FocusAnimationListener(val type: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when(type){
            0 -> view.playFocusAnimation(hasFocus)
            1 -> view.playFocusAnimation(hasFocus)
            else -> view.playFocusAnimation(hasFocus)
        }
    }

    private fun View.playFocusAnimation(hasFocus: Boolean){
        if (hasFocus){
            val scaleInAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.sacle_in_tv)
            startAnimation(scaleInAnimation)
            // fillAfter keeps the view at the animation's final scale instead of snapping back
            // when the animation ends.
            scaleInAnimation.fillAfter = true
        }else{
            val scaleOutAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.scale_out_tv)
            startAnimation(scaleOutAnimation)
            scaleOutAnimation.fillAfter = true
        }
    }
}
