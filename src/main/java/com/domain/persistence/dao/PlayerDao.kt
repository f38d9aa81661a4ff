/*
 * An empty Room DAO that declares no methods, so its generated implementation does nothing.
 */
package com.domain.persistence.dao

import androidx.room.Dao

@Dao
interface PlayerDao
