/*
 * Shows an empty-state layout with an emoticon line and a message line, both settable from XML
 * attributes. When attributes are given without an emoticon, one is picked at random from a fixed
 * list; with no attributes, the layout's own texts stay.
 */
package com.core.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.dorroro.ads.R
import com.google.android.material.textview.MaterialTextView
import kotlin.random.Random

class EmptyView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null)
    : LinearLayout(context, attr, 0) {

    val textView: MaterialTextView

    init {
        View.inflate(context, R.layout.view_empty, this)
        val emoticonView = findViewById<MaterialTextView>(R.id.textEmptyEmoticon)
        textView = findViewById(R.id.textEmpty)

        if (attr != null) {
            context.obtainStyledAttributes(attr, R.styleable.CustomEmptyView, 0, 0).apply {
                // Index 1 of the styleable is read as the emoticon and index 0 as the content
                // text.
                val emoticonString = getString(1)
                val contentString = getString(0)

                contentString?.let { textView.text = it }

                if (emoticonString != null) {
                    emoticonView.text = emoticonString
                } else {
                    emoticonView.text = getEmoticon()
                }

                recycle()
            }

        }
    }

    fun getEmoticon(): String {
        val emoticons = listOf(
            "\\(o_o)/",
            "(>_<)",
            "(;-;)",
            "(\u0387.\u0387)",
            "(='X'=)",
            "(≥o≤)",
            "(^-^*)"
        )
        // nextInt excludes its bound, so with seven entries the index runs from 0 to 6.
        return emoticons[Random.nextInt(emoticons.size)]
    }

    fun setContentText(text: String) {
        textView.setText(text)
    }

}
