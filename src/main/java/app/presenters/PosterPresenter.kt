/*
 * The three presenters are made once with the row and reused for every item; binding picks one by
 * the item's runtime type, with no branch for any other kind of entity.
 */
package app.presenters

import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.BaseCardView
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.ShowEntity

/**
 * Cards for a mixed row: each movie, show or episode is bound by its own card presenter.
 */
class PosterPresenter(context: FragmentActivity) : BaseCardPresenter(context) {
    private val movies = MovieCardPresenter(context)
    private val shows = ShowCardPresenter(context)
    private val episodes = EpisodeCardPresenter(context)

    /**
     * Every card view comes from the movie presenter, so show and episode items are bound into
     * views that presenter made.
     */
    override fun createCardView(): BaseCardView = movies.createCardView()

    override fun bindItem(item: EntityBase, viewHolder: BaseCardView) = when (item) {
        is MovieEntity -> movies.bindItem(item, viewHolder)
        is ShowEntity -> shows.bindItem(item, viewHolder)
        is EpisodeEntity -> episodes.bindItem(item, viewHolder)
    }
}
