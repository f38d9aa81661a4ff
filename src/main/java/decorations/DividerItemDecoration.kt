package decorations

import android.content.Context

/**
 * A thin line between the rows of a vertical list.
 */
class DividerItemDecoration(context: Context) :
    androidx.recyclerview.widget.DividerItemDecoration(context, VERTICAL)
