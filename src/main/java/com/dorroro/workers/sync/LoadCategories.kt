package com.dorroro.workers.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.domain.persistence.MVDatabase
import com.domain.usecases.CategoryUseCases
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCategories(
    context: Context,
    workerParameters: WorkerParameters,
    mvDatabase: MVDatabase,
    loadCategories: CategoryUseCases,
) :
    CoroutineWorker(context, workerParameters) {
    /**
     * The body runs on Dispatchers.IO, and the worker's result is whatever this block returns.
     */
    override suspend fun doWork(): Result= withContext(Dispatchers.IO){
        TODO("net implement yet")
    }
}
