package com.domain.usecases.base

import com.domain.persistence.MVDatabase
import com.domain.persistence.entities.EntityBase
import com.domain.persistence.entities.JobEntity

/**
 * A change to the user's lists: [execute] makes it in the local database and gives the row id,
 * [canExecute] tells whether it goes on to Trakt; if so it is queued for UploadTraktJob.
 */
abstract class JobUseCase(val job: JobEntity.JobAction, val db: MVDatabase) {
    abstract fun execute(entity: EntityBase): Long
    abstract fun canExecute(entity: EntityBase): Boolean

    operator fun invoke(entity: EntityBase): Long {
        val id = execute(entity)
        if (canExecute(entity)) db.jobDao().insert(JobEntity(job, entity))
        return id
    }
}
