/*
 * Marks a category for removal; unlike addCategory, it leaves updateAt as it was.
 */
package com.dorroro.setting.viewmodel

import com.domain.persistence.entities.CategoryEntity

fun CategoriesTabViewModel.removeCategory(item: CategoryEntity) {
    // Removal is only queued in pendingList; nothing is deleted here.
    pendingList.add(item)
}
