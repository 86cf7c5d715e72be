/*
 * Schema migrations that carry an installed database from version 1 to version 8, with one
 * Migration object per step, each running raw execSQL statements inside migrate. Room chains the
 * steps from the installed version upward in order, so each step assumes the tables left by the
 * previous one. After the last step Room compares the tables with its entity definitions and
 * refuses to open on a mismatch. Column names, types, nullability, primary keys and index names
 * here must therefore match the entities exactly.
 */
package app.talnoto.core.database

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Room migrācijas. Katra migrācija reģistrējas [TalnoToDatabase.MIGRATIONS].
 */

/** v1 → v2: video un video_user_data tabulas. Esošos datus NEAIZTIKAM. */
val MIGRATION_1_2 = object : Migration(1, 2) {
    // Creates the video and video_user_data tables plus eight video indexes. IF NOT EXISTS lets a
    // statement pass when the object already exists, but an existing table with a different shape
    // is left as it is and would then fail Room's schema check.
    override fun migrate(db: SupportSQLiteDatabase) {
        // Flags such as techScanned are INTEGER because SQLite has no boolean type; nullable
        // columns such as mediaStoreId and missingSince simply omit NOT NULL.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `video` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`mediaStoreId` INTEGER, " +
                "`uri` TEXT NOT NULL, " +
                "`fingerprint` TEXT NOT NULL, " +
                "`displayName` TEXT NOT NULL, " +
                "`relativePath` TEXT, `mime` TEXT, `container` TEXT, " +
                "`sizeBytes` INTEGER, " +
                "`dateAddedMs` INTEGER NOT NULL, `dateModifiedMs` INTEGER NOT NULL, " +
                "`durationMs` INTEGER NOT NULL, " +
                "`width` INTEGER, `height` INTEGER, " +
                "`kind` INTEGER NOT NULL, " +
                "`title` TEXT NOT NULL, `titleKey` TEXT NOT NULL, `sortKey` TEXT NOT NULL, " +
                "`searchKey` TEXT NOT NULL, " +
                "`year` INTEGER, " +
                "`seriesTitle` TEXT, `seriesKey` TEXT, " +
                "`season` INTEGER, `episode` INTEGER, `episodeTitle` TEXT, " +
                "`parseConfidence` INTEGER NOT NULL, " +
                "`videoMime` TEXT, `audioMime` TEXT, `audioChannels` INTEGER, " +
                "`hdrFormat` TEXT, " +
                "`techScanned` INTEGER NOT NULL, `missingSince` INTEGER)",
        )
        // The unique index allows only one row per uri, so a second insert with the same uri
        // raises a constraint conflict that the inserting DAO has to handle.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_uri` ON `video` (`uri`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_mediaStoreId` ON `video` (`mediaStoreId`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_fingerprint` ON `video` (`fingerprint`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_kind` ON `video` (`kind`)")
        // Column order matters: SQLite can use this index to filter on seriesKey alone or on
        // seriesKey with season, but not on season or episode alone.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_video_seriesKey_season_episode` " +
                "ON `video` (`seriesKey`, `season`, `episode`)",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_sortKey` ON `video` (`sortKey`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_missingSince` ON `video` (`missingSince`)")
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_dateAddedMs` ON `video` (`dateAddedMs`)")

        // Keyed only by videoId, with no FOREIGN KEY clause, so SQLite neither checks nor cascades
        // the link to video. updatedAtMs has no default and must be supplied on every raw insert.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `video_user_data` (" +
                "`videoId` INTEGER NOT NULL, " +
                "`resumePositionMs` INTEGER NOT NULL DEFAULT 0, " +
                "`resumeDurationMs` INTEGER NOT NULL DEFAULT 0, " +
                "`watched` INTEGER NOT NULL DEFAULT 0, " +
                "`watchedAtMs` INTEGER, " +
                "`playCount` INTEGER NOT NULL DEFAULT 0, " +
                "`lastPlayedMs` INTEGER, " +
                "`favorite` INTEGER NOT NULL DEFAULT 0, " +
                "`updatedAtMs` INTEGER NOT NULL, " +
                "PRIMARY KEY(`videoId`))",
        )
    }
}

/** v2 → v3: video un seriālu saskaņošanas keštabulas. Esošos datus NEAIZTIKAM. */
val MIGRATION_2_3 = object : Migration(2, 3) {
    // Adds one cache row per video (video_match) and one per seriesKey (series_match). updatedAtMs
    // defaults to 0, and each table gets an index on matchStatus for filtering by status.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `video_match` (" +
                "`videoId` INTEGER NOT NULL, " +
                "`matchStatus` INTEGER NOT NULL, " +
                "`provider` TEXT, `externalId` TEXT, " +
                "`title` TEXT, `originalTitle` TEXT, `titleSearchKey` TEXT, " +
                "`overview` TEXT, `year` INTEGER, `genres` TEXT, " +
                "`posterPath` TEXT, `backdropPath` TEXT, `stillPath` TEXT, " +
                "`posterLocalPath` TEXT, `backdropLocalPath` TEXT, `stillLocalPath` TEXT, " +
                "`runtimeMinutes` INTEGER, " +
                "`matchScore` REAL, `matchedAtMs` INTEGER, " +
                "`lastAttemptMs` INTEGER, `lastErrorCode` TEXT, " +
                "`updatedAtMs` INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(`videoId`))",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_match_matchStatus` ON `video_match` (`matchStatus`)")

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `series_match` (" +
                "`seriesKey` TEXT NOT NULL, " +
                "`matchStatus` INTEGER NOT NULL, " +
                "`provider` TEXT, `externalId` TEXT, " +
                "`title` TEXT, `originalTitle` TEXT, `titleSearchKey` TEXT, " +
                "`overview` TEXT, `firstAirYear` INTEGER, `genres` TEXT, " +
                "`posterPath` TEXT, `backdropPath` TEXT, " +
                "`posterLocalPath` TEXT, `backdropLocalPath` TEXT, " +
                "`matchScore` REAL, `matchedAtMs` INTEGER, " +
                "`lastAttemptMs` INTEGER, `lastErrorCode` TEXT, " +
                "`updatedAtMs` INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(`seriesKey`))",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_series_match_matchStatus` ON `series_match` (`matchStatus`)")
    }
}

/** v3 → v4: albumu saskaņošanas keštabula. Esošos datus NEAIZTIKAM. */
val MIGRATION_3_4 = object : Migration(3, 4) {
    // album_match is keyed by a TEXT albumId, giving one row per album key, and follows the same
    // matchStatus index pattern as the video and series caches.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `album_match` (" +
                "`albumId` TEXT NOT NULL, " +
                "`matchStatus` INTEGER NOT NULL, " +
                "`provider` TEXT, `releaseMbid` TEXT, `releaseGroupMbid` TEXT, " +
                "`title` TEXT, `artist` TEXT, `date` TEXT, " +
                "`coverArtUrl` TEXT, `coverArtLocalPath` TEXT, " +
                "`matchScore` REAL, `matchedAtMs` INTEGER, " +
                "`lastAttemptMs` INTEGER, `lastErrorCode` TEXT, " +
                "`updatedAtMs` INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(`albumId`))",
        )
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_album_match_matchStatus` ON `album_match` (`matchStatus`)")
    }
}

/** v4 → v5: piezīmju kolonna track_user_data tabulā. */
val MIGRATION_4_5 = object : Migration(4, 5) {
    // ADD COLUMN gives every existing track_user_data row a NULL notes value; the column is
    // nullable, which SQLite requires when no default is given.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `track_user_data` ADD COLUMN `notes` TEXT")
    }
}

/**
 * v5 → v6: albumu, video un seriālu detaļu kolonnas un jaunas tabulas
 * album_user_data, season_match un media_credit. Esošos datus NEAIZTIKAM.
 */
val MIGRATION_5_6 = object : Migration(5, 6) {
    // This step only adds columns and tables. SQLite's ADD COLUMN needs a non-null default for a
    // NOT NULL column, which is why each detailsAtMs column carries DEFAULT 0, so every existing
    // row starts at 0.
    override fun migrate(db: SupportSQLiteDatabase) {
        // album_match: izdevuma detaļas un detaļu kešs.
        listOf(
            "label", "catalogNumber", "country", "releaseType", "barcode", "mediaFormat",
        ).forEach { db.execSQL("ALTER TABLE `album_match` ADD COLUMN `$it` TEXT") }
        db.execSQL("ALTER TABLE `album_match` ADD COLUMN `discCount` INTEGER")
        db.execSQL("ALTER TABLE `album_match` ADD COLUMN `credits` TEXT")
        db.execSQL("ALTER TABLE `album_match` ADD COLUMN `detailsAtMs` INTEGER NOT NULL DEFAULT 0")

        // video/series *_match: detaļu kolonnas un detaļu kešs.
        db.execSQL("ALTER TABLE `video_match` ADD COLUMN `releaseDate` TEXT")
        db.execSQL("ALTER TABLE `video_match` ADD COLUMN `voteAverage` REAL")
        db.execSQL("ALTER TABLE `video_match` ADD COLUMN `voteCount` INTEGER")
        db.execSQL("ALTER TABLE `video_match` ADD COLUMN `airDate` TEXT")
        db.execSQL("ALTER TABLE `video_match` ADD COLUMN `detailsAtMs` INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE `series_match` ADD COLUMN `firstAirDate` TEXT")
        db.execSQL("ALTER TABLE `series_match` ADD COLUMN `voteAverage` REAL")
        db.execSQL("ALTER TABLE `series_match` ADD COLUMN `voteCount` INTEGER")
        db.execSQL("ALTER TABLE `series_match` ADD COLUMN `seriesStatus` TEXT")
        db.execSQL("ALTER TABLE `series_match` ADD COLUMN `detailsAtMs` INTEGER NOT NULL DEFAULT 0")

        // Jaunas tabulas: albumu lietotāja dati, sezonu kešs un kredīti.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `album_user_data` (" +
                "`albumId` INTEGER NOT NULL, " +
                "`rating` INTEGER NOT NULL DEFAULT 0, " +
                "`favorite` INTEGER NOT NULL DEFAULT 0, " +
                "`notes` TEXT, " +
                "`updatedAtMs` INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(`albumId`))",
        )
        // season_match uses a composite key, so each (seriesKey, season) pair has one row; the
        // same season number under two series keys gives two rows.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `season_match` (" +
                "`seriesKey` TEXT NOT NULL, `season` INTEGER NOT NULL, " +
                "`name` TEXT, `overview` TEXT, `airDate` TEXT, " +
                "`episodeCount` INTEGER, `posterPath` TEXT, `posterLocalPath` TEXT, " +
                "`updatedAtMs` INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY(`seriesKey`, `season`))",
        )
        // Mirrors MediaCreditEntity. position is NOT NULL with no SQL default, because the Kotlin
        // default of 0 applies only when Room inserts an entity object.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `media_credit` (" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`ownerType` INTEGER NOT NULL, `ownerKey` TEXT NOT NULL, " +
                "`role` INTEGER NOT NULL, `name` TEXT NOT NULL, " +
                "`character` TEXT, `profilePath` TEXT, `position` INTEGER NOT NULL)",
        )
        // The name follows Room's index_<table>_<columns> pattern for Index("ownerType",
        // "ownerKey"), and Room's check after migration compares indexes by that name.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_media_credit_ownerType_ownerKey` " +
                "ON `media_credit` (`ownerType`, `ownerKey`)",
        )
    }
}

/** v6 → v7: albuma vāka folderCoverUri kolonna. Esošos datus NEAIZTIKAM. */
val MIGRATION_6_7 = object : Migration(6, 7) {
    // album is altered here, not created, so this statement fails and the migration aborts if that
    // table is absent. Existing albums get a NULL folderCoverUri.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `album` ADD COLUMN `folderCoverUri` TEXT")
    }
}

/** v7 → v8: tracklist kolonna album_match tabulā un detailsAtMs atiestatīšana. */
val MIGRATION_7_8 = object : Migration(7, 8) {
    // Adds tracklist first and then resets detailsAtMs. A row with matchStatus 1, a releaseMbid
    // and detailsAtMs 5000 drops to 0, while a row with status 2, or with a NULL releaseMbid,
    // keeps its value. Every row's tracklist starts as NULL.
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE `album_match` ADD COLUMN `tracklist` TEXT")
        // Atiestata detailsAtMs ierakstiem ar statusu 1 vai 3, kuriem ir releaseMbid.
        db.execSQL(
            "UPDATE `album_match` SET `detailsAtMs` = 0 " +
                "WHERE `matchStatus` IN (1, 3) AND `releaseMbid` IS NOT NULL",
        )
    }
}
