/*
 * Holds the title, detail and button views of item_premium_row for the paged and listed account
 * adapters. Each of them fills the texts on bind, and some also show the button.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cloud.talrolor.sstream.R

/**
 * A row of the Real-Debrid lists: a title, a line of details and an optional action button.
 */
class PremiumRowHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.rowTitle)
    val subtitle: TextView = view.findViewById(R.id.rowSubtitle)
    val action: Button = view.findViewById(R.id.rowAction)

    companion object {
        // The row is inflated detached, because RecyclerView attaches it.
        fun create(parent: ViewGroup) =
            PremiumRowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_premium_row, parent, false))
    }
}
