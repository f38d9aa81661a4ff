package model

import androidx.annotation.DrawableRes
import com.domain.persistence.entities.EntityBase

/**
 * A row of the "open with" menu: a page to open at [url], or an entity to find streams for.
 */
data class DetailLink(
    @DrawableRes val icon: Int,
    val title: String,
    val url: String? = null,
    val entity: EntityBase? = null
)
