package app.ui.expandable

import android.view.View
import android.view.ViewTreeObserver
import app.ui.SharedClickHandler
import com.core.ui.ExpandableTextView
import com.dorroro.ads.R

/**
 * Runs once after layout, when lineCount is real. It then unregisters itself, so text set later is
 * not re-checked and the toggle keeps its first state.
 */
class ReadMoreLayoutListener(private val textView: ExpandableTextView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // When the body has more lines than allowed, show the "read more" toggle
        if (textView.bodyView.lineCount > textView.bodyView.maxLines) {
            textView.toggleView.visibility = View.VISIBLE
            textView.toggleView.text = textView.resources.getText(R.string.read_more)
            textView.toggleView.isClickable = true
            textView.toggleView.isFocusable = true
            // Type 0 flips expanded and swaps maxLines between the view's limit and Int.MAX_VALUE.
            textView.toggleView.setOnClickListener(SharedClickHandler(textView, 0))
        } else {
            textView.toggleView.visibility = View.GONE
            textView.toggleView.isClickable = false
            textView.toggleView.isFocusable = false
        }
        // Remove the listener after the first layout pass
        textView.bodyView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
