/*
 * Leanback calls onCreateViewHolder for a new card, which is made focusable. It then calls
 * onBindViewHolder, which casts the item to EntityBase and passes the card to bindItem.
 */
package app.presenters

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.domain.persistence.entities.EntityBase

/**
 * A Leanback presenter of movie, show or episode cards: [createCardView] makes a card, [bindItem]
 * fills it.
 */
abstract class BaseCardPresenter(val context: FragmentActivity) : Presenter() {
    abstract fun createCardView(): BaseCardView

    abstract fun bindItem(item: EntityBase, viewHolder: BaseCardView)

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(createCardView().apply {
        isFocusable = true
        isFocusableInTouchMode = true
    })

    /**
     * Any item that is not an EntityBase throws ClassCastException.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) = bindItem(item as EntityBase, viewHolder.view as BaseCardView)

    /**
     * Only ImageCardView cards have their main image cleared on unbind, so a recycled card stops
     * showing the old picture.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as? ImageCardView)?.mainImage = null
    }
}
