/*
 * Holds the three views of item_stream_row, looked up once per inflated row. The stream, subtitle
 * and provider adapters share it, and each fills or hides these views on every bind.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R

/**
 * A row of the stream, subtitle, player and extension lists: a title, a line of details and an
 * optional button.
 */
class StreamRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.streamRowTitle)
    val subtitle: TextView = view.findViewById(R.id.streamRowSubtitle)
    val action: Button = view.findViewById(R.id.streamRowAction)

    companion object {
        // Inflates with attachToRoot false, since RecyclerView adds the row itself.
        fun create(parent: ViewGroup) =
            StreamRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_stream_row, parent, false))
    }
}
