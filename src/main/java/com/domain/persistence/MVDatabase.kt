/*
 * Defines the Room database of ten entity tables at schema version 4, reached through one lazily
 * built, process-wide instance. `getInstance` builds it once with the seeding callback and three
 * migrations that chain versions 1 to 4, then returns the same object on every later call, and the
 * abstract accessors hand out one DAO per table group.
 */
package com.domain.persistence

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.domain.persistence.dao.EpisodeDao
import com.domain.persistence.dao.LaunchDao
import com.domain.persistence.dao.MovieDao
import com.domain.persistence.dao.PlayerDao
import com.domain.persistence.dao.ProviderDao
import com.domain.persistence.dao.SeasonDao
import com.domain.persistence.dao.ShowDao
import com.domain.persistence.dao.UpNextDao
import com.domain.persistence.entities.CategoryEntity
import com.domain.persistence.dao.CategoryDao
import com.domain.persistence.dao.JobDao
import com.domain.persistence.entities.JobEntity
import com.domain.persistence.entities.EpisodeEntity
import com.domain.persistence.entities.LaunchEntity
import com.domain.persistence.entities.MovieEntity
import com.domain.persistence.entities.PlayerEntity
import com.domain.persistence.entities.ProviderEntity
import com.domain.persistence.entities.SeasonEntity
import com.domain.persistence.entities.ShowEntity
import com.domain.persistence.entities.UpNextEpisodeEntity

@TypeConverters(Converters::class)
@Database(
    entities = [ProviderEntity::class, EpisodeEntity::class, SeasonEntity::class, ShowEntity::class,
        MovieEntity::class, LaunchEntity::class, UpNextEpisodeEntity::class, PlayerEntity::class, CategoryEntity::class, JobEntity::class],
    version = 4
)
abstract class MVDatabase : RoomDatabase() {

    companion object {
        /**
         * Holds the single built database; reading it before `getInstance` has run throws, since
         * it is `lateinit`.
         */
        lateinit var instance: MVDatabase
        /**
         * The lock stops two threads that both see an uninitialized instance from each building a
         * separate database.
         */
        @Synchronized
        fun getInstance(ctx: Context): MVDatabase {
            if (!::instance.isInitialized) {
                val builder = Room
                    .databaseBuilder(ctx, MVDatabase::class.java, "MVDatabase")
                // Room runs this callback's `onCreate` only when the database file is first
                // created, not on upgrades.
                builder.addCallback(LaunchesDataCallback(ctx))
                // Removes every occurrence of the prefix, so an authority of
                // `com.domain.api.movies` becomes `movies`.
                builder.addMigrations(object : Migration(1, 2) {
                    override fun migrate(db: SupportSQLiteDatabase) {
                        db.execSQL("UPDATE ProviderEntity SET authority = replace(authority,'com.domain.api.','')")
                    }
                })
                builder.addMigrations(object : Migration(2, 3) {
                    override fun migrate(db: SupportSQLiteDatabase) {
                        // Same stripping using the app's own package name, so with package `a.b`
                        // the value `a.b.tv` becomes `tv`; `replace` also removes matches that are
                        // not at the start.
                        db.execSQL("UPDATE ProviderEntity SET authority = replace(authority,'${ctx.packageName}.','')")
                    }
                })
                // SQLite requires a default when adding a NOT NULL column, so existing rows all
                // read as hidden = 0.
                builder.addMigrations(object : Migration(3, 4) {
                    override fun migrate(db: SupportSQLiteDatabase) {
                        db.execSQL("ALTER TABLE EpisodeEntity ADD COLUMN hidden INTEGER DEFAULT 0 NOT NULL")
                        db.execSQL("ALTER TABLE SeasonEntity ADD COLUMN hidden INTEGER DEFAULT 0 NOT NULL")
                        db.execSQL("ALTER TABLE ShowEntity ADD COLUMN hidden INTEGER DEFAULT 0 NOT NULL")
                        db.execSQL("ALTER TABLE MovieEntity ADD COLUMN hidden INTEGER DEFAULT 0 NOT NULL")
                        // The column names, types and nullability here must match what Room
                        // expects for `UpNextEpisodeEntity`, or Room's schema check after
                        // migrating throws when it opens the database.
                        db.execSQL(
                            "CREATE TABLE IF NOT EXISTS `UpNextEpisodeEntity` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `season_id` INTEGER NOT NULL, `series_tvdb_id` INTEGER NOT NULL, `series_title` TEXT NOT NULL, `series_originalTitle` TEXT NOT NULL, `series_release_year` INTEGER, `series_tmdb_id` INTEGER, `episode_number` INTEGER NOT NULL, `episode_absolute_number` INTEGER, `episode_season_number` INTEGER NOT NULL, `episode_dvd_number` REAL, `episode_directors` TEXT, `episode_writers` TEXT, `episode_stars` TEXT, `episode_firstairedms` INTEGER NOT NULL, `episode_lastedit` INTEGER NOT NULL, `episode_lastupdate` INTEGER NOT NULL, `tmdbid` INTEGER, `imdbid` TEXT, `traktid` INTEGER, `tvdbid` INTEGER, `title` TEXT NOT NULL, `originalTitle` TEXT NOT NULL, `overview` TEXT, `releaseDate` INTEGER NOT NULL, `poster` TEXT, `backdrop` TEXT, `tagLine` TEXT, `logo` TEXT, `runtime` INTEGER, `genres` TEXT, `certification` TEXT, `tmdbVotes` INTEGER, `imdbVotes` INTEGER, `traktVotes` INTEGER, `tvdbVotes` INTEGER, `userVotes` INTEGER, `tmdbRating` REAL, `imdbRating` REAL, `traktRating` REAL, `tvdbRating` REAL, `userRating` REAL, `collected_at` TEXT, `watched_at` TEXT, `watchlist_at` TEXT, `focus_at` TEXT, `plays` INTEGER NOT NULL, `position` INTEGER NOT NULL, `hidden` INTEGER DEFAULT 0 NOT NULL)"
                        )
                    }
                })
                // Building does not open the file yet; migrations and the creation callback run on
                // the first database access.
                instance = builder.build()
            }
            return instance
        }
    }

    /**
     * Room provides the implementations of these abstract accessors; callers get them from the
     * shared instance.
     */
    abstract fun providerDao(): ProviderDao
    abstract fun episodeDao(): EpisodeDao
    abstract fun seasonDao(): SeasonDao
    abstract fun showDao(): ShowDao
    abstract fun launchDao(): LaunchDao
    abstract fun movieDao(): MovieDao
    abstract fun upNextDao(): UpNextDao
    abstract fun playerDao(): PlayerDao
    abstract fun categoryDao(): CategoryDao
    abstract fun jobDao(): JobDao
}
