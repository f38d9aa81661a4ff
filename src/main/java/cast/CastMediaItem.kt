package cast

import com.domain.persistence.entities.EntityBase
import model.CastItem

/**
 * A movie or show that a person is known for.
 */
class CastMediaItem(val entity: EntityBase) : CastItem
