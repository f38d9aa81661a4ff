/*
 * Builds EmptyView with and without XML attributes: emptyContent sets the message, emptyEmoticon
 * overrides the emoticon, an unstyled emoticon is picked from a fixed set, and a view made in code
 * keeps its layout's default emoticon and accepts text set later.
 */
package com.core.ui

import android.app.Application
import android.view.ContextThemeWrapper
import androidx.test.core.app.ApplicationProvider
import cloud.talrolor.sstream.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmptyViewTest {

    /**
     * AppTheme lets the view's themed attributes resolve, and the plain Application config keeps
     * the app's own start-up out of these tests.
     */
    private val context = ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.AppTheme)

    @Test
    fun styledContentIsShownAndAMissingEmoticonIsPicked() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.emptyContent, "No streams").build()
        val view = EmptyView(context, attrs)

        assertEquals("No streams", view.textView.text.toString())
        val emoticon = view.findViewById<android.widget.TextView>(R.id.textEmptyEmoticon).text.toString()
        // The pick is random, so the test accepts any member of this set rather than one value.
        assertTrue(emoticon, emoticon in listOf("\\(o_o)/", "(>_<)", "(;-;)", "(\u0387.\u0387)", "(='X'=)", "(≥o≤)", "(^-^*)"))
    }

    @Test
    fun styledEmoticonWinsAndCodeOnlyViewKeepsTheLayoutTexts() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.emptyEmoticon, ":)").build()
        val styled = EmptyView(context, attrs)
        assertEquals(":)", styled.findViewById<android.widget.TextView>(R.id.textEmptyEmoticon).text.toString())

        val plain = EmptyView(context)
        // Without attributes no pick happens and the layout's emoticon stays.
        assertEquals("(-_-)", plain.findViewById<android.widget.TextView>(R.id.textEmptyEmoticon).text.toString())
        plain.setContentText("Sign in first")
        assertEquals("Sign in first", plain.textView.text.toString())
    }
}
