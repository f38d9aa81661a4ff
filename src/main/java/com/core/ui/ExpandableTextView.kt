/*
 * Shows a body text capped at a line count taken from XML, next to a toggle view, and hands this
 * view to a ReadMoreLayoutListener on the body's global layout events. setText shows a dimmed
 * no-translation message for null or empty content.
 */
package com.core.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dorroro.ads.R
import com.google.android.material.textview.MaterialTextView
import app.ui.expandable.ReadMoreLayoutListener

class ExpandableTextView
@JvmOverloads constructor(context: Context, attr: AttributeSet? = null)
    : LinearLayout(context, attr, 0) {

    val toggleView: MaterialTextView
    val bodyView: MaterialTextView
    var expanded: Boolean = false
    var maxLines: Int = Integer.MAX_VALUE

    init {
        inflate(context, R.layout.view_expandable_text, this)

        toggleView = findViewById(R.id.textToggle)
        bodyView = findViewById(R.id.textBody)

        if (attr != null) {
            context.obtainStyledAttributes(attr, R.styleable.CustomExpandableText, 0, 0).apply {
                // Without the attribute the default leaves the body uncapped.
                maxLines = getInt(0, Integer.MAX_VALUE)
                getString(1)

                recycle()
            }
        }
        // The cap is applied after the attributes are read, so an XML value reaches the body
        // before its first layout.
        bodyView.maxLines = maxLines
        bodyView.viewTreeObserver.addOnGlobalLayoutListener(ReadMoreLayoutListener(this))
    }

    fun setText(content: String?) {
        var cleanText = content
        val notAvailable = cleanText.isNullOrEmpty()
        if (notAvailable) {
            bodyView.alpha = 0.7f
            cleanText = resources.getString(R.string.no_translation_available)
        } else {
            bodyView.alpha = 1f
        }
        bodyView.text = cleanText
    }

}
