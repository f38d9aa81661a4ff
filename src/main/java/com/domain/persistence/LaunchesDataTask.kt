/*
 * Reads the launch JSON once, inserts one category for each entry of its categories array, then
 * records the data's version with the current time. The record is written last, so it exists only
 * when the category insert ran without throwing.
 */
package com.domain.persistence

import android.content.Context
import com.domain.persistence.dao.LaunchDao
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.entities.LaunchEntity

/**
 * Seeds a new database from the launch data: the categories, then a record of the seeding.
 */
class LaunchesDataTask(
    callback: LaunchesDataCallback,
    private val context: Context,
    private val launchDao: LaunchDao
) : Runnable {

    override fun run() {
        val data = LaunchesDataCallback.readLaunchesData(context)
        val categories = data.getJSONArray("categories")
        // updateAt takes the entry's index, so the categories keep the file's order in every ORDER
        // BY updateAt query. An unknown enum name makes valueOf throw while the list is built,
        // before anything is inserted.
        launchDao.insertCategories(List(categories.length()) { index ->
            val item = categories.getJSONObject(index)
            // For a missing url, optString gives empty text, which ifEmpty turns into null. A
            // missing isChecked reads as false, unlike the entity's default of true.
            CategoryEntity(
                source = CategoryEntity.Source.valueOf(item.getString("source")),
                type = CategoryEntity.Type.valueOf(item.getString("type")),
                id = item.getInt("id"),
                sourceType = CategoryEntity.SourceType.valueOf(item.getString("sourceType")),
                name = item.getString("name"),
                url = item.optString("url").ifEmpty { null },
                isChecked = item.optBoolean("isChecked"),
                updateAt = index.toLong()
            )
        })
        launchDao.insert(LaunchEntity(data.getInt("version"), System.currentTimeMillis()))
    }
}
