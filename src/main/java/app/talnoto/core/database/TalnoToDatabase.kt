package app.talnoto.core.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration

/**
 * TalnoTo lietotnes Room datubāze.
 */
@Database(
    entities = [
        TrackEntity::class,
        AlbumEntity::class,
        ArtistEntity::class,
        PlaylistEntity::class,
        PlaylistTrackEntity::class,
        VideoEntity::class,
        VideoUserDataEntity::class,
        QueueItemEntity::class,
        PlaybackStateEntity::class,
        TrackUserDataEntity::class,
        AlbumUserDataEntity::class,
        PlayEventEntity::class,
        VideoMatchEntity::class,
        SeriesMatchEntity::class,
        SeasonMatchEntity::class,
        AlbumMatchEntity::class,
        MediaCreditEntity::class,
    ],
    version = 8,
    exportSchema = true,
)
/**
 * version must equal the end version of the last migration. No fallbackToDestructiveMigration is
 * set, so an installed database with no migration path makes Room throw on open. exportSchema
 * writes one schema file per version. Every column is a plain SQLite type, so no type converter
 * is registered.
 */
abstract class TalnoToDatabase : RoomDatabase() {
    abstract fun libraryDao(): LibraryDao
    abstract fun playlistDao(): PlaylistDao
    abstract fun videoDao(): VideoDao
    abstract fun videoUserDataDao(): VideoUserDataDao
    abstract fun queueDao(): QueueDao
    abstract fun userDataDao(): UserDataDao
    abstract fun videoMatchDao(): VideoMatchDao
    abstract fun seriesMatchDao(): SeriesMatchDao
    abstract fun seasonMatchDao(): SeasonMatchDao
    abstract fun albumMatchDao(): AlbumMatchDao
    abstract fun albumUserDataDao(): AlbumUserDataDao
    abstract fun mediaCreditDao(): MediaCreditDao

    /**
     * inMemory starts empty at the current version, so its migrations never run and it does not
     * test upgrade paths.
     */
    companion object {
        /**
         * Changing this file name opens a new, empty database; the data stays in the old file.
         */
        const val NAME = "talnoto.db"

        /** Visas migrācijas, sakārtotas pa versijām. */
        val MIGRATIONS: Array<Migration> = arrayOf(
            MIGRATION_1_2,
            MIGRATION_2_3,
            MIGRATION_3_4,
            MIGRATION_4_5,
            MIGRATION_5_6,
            MIGRATION_6_7,
            MIGRATION_7_8,
        )

        /** Datubāze failā [NAME]. */
        fun create(context: Context): TalnoToDatabase =
            Room.databaseBuilder(
                context.applicationContext,
                TalnoToDatabase::class.java,
                NAME,
            ).addMigrations(*MIGRATIONS).build()

        /** Atmiņas datubāze, kas netiek saglabāta failā. */
        fun inMemory(context: Context): TalnoToDatabase =
            Room.inMemoryDatabaseBuilder(
                context.applicationContext,
                TalnoToDatabase::class.java,
            ).addMigrations(*MIGRATIONS).build()
    }
}
