/*
 * Sets its height from its measured width and a ratio, overriding the height the parent asked for.
 */
package com.dorroro.detail.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view whose height follows its width by the aspect ratio set (width / height).
 */
class AspectRatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var aspectRatio = 0f

    fun setAspectRatio(ratio: Float) {
        aspectRatio = ratio
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // A ratio of zero (the default) or below keeps the normal measure. Width 300 with ratio
        // 1.5 gives height 200, truncated to whole pixels.
        if (aspectRatio > 0f) setMeasuredDimension(measuredWidth, (measuredWidth / aspectRatio).toInt())
    }
}
