/*
 * A plain holder of MVDatabase. The two subclasses add only distinct types, so the injector can
 * supply a collection source or a watched source by type.
 */
package com.domain.usecases.local

import com.domain.persistence.MVDatabase
import javax.inject.Inject

/**
 * The local database as the use cases reach it.
 */
open class LocalDataSource @Inject constructor(val database: MVDatabase)

class CollectionLocalSource @Inject constructor(database: MVDatabase) : LocalDataSource(database)

class WatchedLocalSource @Inject constructor(database: MVDatabase) : LocalDataSource(database)
