package com.dorroro.home.data

import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.HomeData

/**
 * A home panel of one category; [entities] are its loaded items (and a trailing LoadMoreItem).
 */
class CategoryData(id: Int, val category: CategoryEntity, var entities: MutableList<Any>) : HomeData(id)
