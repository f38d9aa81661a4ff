package com.dorroro.setting.viewmodel

import com.domain.persistence.entities.CategoryEntity

private fun CategoriesTabViewModel.removeCategoryCoroutine(item: CategoryEntity) {
    // Removal is only queued in pendingList; nothing is deleted here.
    pendingList.add(item)
}
