/*
 * The main screen is either Empty or Loaded with categories; the update result in Loaded may be
 * null.
 */
package cloud.talrolor.sstream

import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.app.UpdateData

/**
 * What the main screen shows: nothing yet, or the home categories with the result of the update
 * check.
 */
sealed class UiState {
    object Empty : UiState()

    data class Loaded(val categories: List<CategoryEntity>, val data: UpdateData?) : UiState()
}
