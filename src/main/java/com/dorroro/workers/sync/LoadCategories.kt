package com.dorroro.workers.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.CategoryEntity
import com.domain.usecases.CategoryUseCases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.withContext
import resource.Resource

/**
 * Stores the categories that the source in [KEY_SOURCE] offers (of each type) and that the
 * database lacks, unchosen; stored ones keep the user's choice. A source that fails to answer
 * leaves the database as it was.
 */
class LoadCategories(
    context: Context,
    workerParameters: WorkerParameters,
    private val mvDatabase: MVDatabase,
    private val loadCategories: CategoryUseCases,
) :
    CoroutineWorker(context, workerParameters) {
    /**
     * The body runs on Dispatchers.IO, and the worker's result is whatever this block returns.
     */
    override suspend fun doWork(): Result= withContext(Dispatchers.IO){
        val source = CategoryEntity.Source.fromInt(inputData.getInt(KEY_SOURCE, CategoryEntity.Source.TMDB.i))
        val offered = listOf(CategoryEntity.Type.Movie, CategoryEntity.Type.Show, CategoryEntity.Type.MIX).map { type ->
            when (val result = loadCategories(CategoryUseCases.Params(source, type)).toList().first { it !is Resource.Loading }) {
                is Resource.Success -> result.data
                else -> return@withContext Result.failure()
            }
        }.flatten()
        val stored = mvDatabase.categoryDao().getAllCategoriesNotNone(source).map { Triple(it.type, it.sourceType, it.id) }
        mvDatabase.runInTransaction {
            offered.filter { Triple(it.type, it.sourceType, it.id) !in stored }.forEach { mvDatabase.categoryDao().insert(it) }
        }
        Result.success()
    }

    companion object {
        const val KEY_SOURCE = "source"
    }
}
