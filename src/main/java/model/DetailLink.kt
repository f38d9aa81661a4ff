package model

import androidx.annotation.DrawableRes
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.ProviderEntity

/**
 * A row of the "open with" menu: a page to open at [url], or an entity to find streams for (from the
 * extension [provider] when there is one).
 */
data class DetailLink(
    @DrawableRes val icon: Int,
    val title: String,
    val url: String? = null,
    val entity: EntityBase? = null,
    val provider: ProviderEntity? = null
)
