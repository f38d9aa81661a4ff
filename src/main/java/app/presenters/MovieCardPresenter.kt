/*
 * Binds MovieEntity items onto themed Leanback ImageCardViews, showing display title, overview
 * text and the backdrop image loaded through Glide.
 */
package app.presenters

import android.view.ContextThemeWrapper
import app.ui.ViewHelpers
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.ImageCardView
import cloud.talrolor.sstream.R
import com.bumptech.glide.Glide
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.EntityBase

class MovieCardPresenter(context: FragmentActivity) : BaseCardPresenter(context) {
    override fun bindItem(item: EntityBase, viewHolder: BaseCardView) {
        // Binding any non-movie entity fails here with ClassCastException.
        val movie = item as MovieEntity
        val cardView = viewHolder as ImageCardView
        // The card carries its movie as a tag, so code holding only the view can recover it.
        cardView.tag = movie

        cardView.titleText = ViewHelpers.displayTitle(movie)
        cardView.contentText = movie.general.overview
        // Glide is skipped entirely when there is no backdrop URL or no main image view.
        movie.general.backdrop?.let { imageUrl ->
            cardView.mainImageView?.let {
                // Loading through the application context keeps the request from being bound to
                // the hosting activity.
                Glide.with(context.applicationContext)
                    .asDrawable()
                    .load(imageUrl)
                    .into(it)
            }
        }

    }

    override fun createCardView(): ImageCardView {
        return ImageCardView(ContextThemeWrapper(context, R.style.DefaultCardTheme))
    }
}
