/*
 * Queues a category in selectedList after setting its updateAt to the current epoch time in
 * milliseconds.
 */
package com.dorroro.setting.viewmodel

import com.domain.persistence.entities.CategoryEntity

fun CategoriesTabViewModel.addCategory(item: CategoryEntity) {
    // Stamps the change time on the item itself, then queues it.
    item.updateAt = System.currentTimeMillis()
    selectedList.add(item)
}
