package app.talnoto.core.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Generated("androidx.room.RoomProcessor")
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TalnoToDatabase_Impl : TalnoToDatabase() {
  private val _libraryDao: Lazy<LibraryDao> = lazy {
    LibraryDao_Impl(this)
  }

  private val _userDataDao: Lazy<UserDataDao> = lazy {
    UserDataDao_Impl(this)
  }

  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  private val _queueDao: Lazy<QueueDao> = lazy {
    QueueDao_Impl(this)
  }

  private val _videoDao: Lazy<VideoDao> = lazy {
    VideoDao_Impl(this)
  }

  private val _videoUserDataDao: Lazy<VideoUserDataDao> = lazy {
    VideoUserDataDao_Impl(this)
  }

  private val _videoMatchDao: Lazy<VideoMatchDao> = lazy {
    VideoMatchDao_Impl(this)
  }

  private val _seriesMatchDao: Lazy<SeriesMatchDao> = lazy {
    SeriesMatchDao_Impl(this)
  }

  private val _albumMatchDao: Lazy<AlbumMatchDao> = lazy {
    AlbumMatchDao_Impl(this)
  }

  private val _albumUserDataDao: Lazy<AlbumUserDataDao> = lazy {
    AlbumUserDataDao_Impl(this)
  }

  private val _seasonMatchDao: Lazy<SeasonMatchDao> = lazy {
    SeasonMatchDao_Impl(this)
  }

  private val _mediaCreditDao: Lazy<MediaCreditDao> = lazy {
    MediaCreditDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(8,
        "f898eed9b74cfe13c02346aa98e75eef", "6c6d5c4ae9fdbbb2665af57e86043c62") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `artist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `nameKey` TEXT NOT NULL, `sortKey` TEXT NOT NULL)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_artist_nameKey` ON `artist` (`nameKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `album` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `titleKey` TEXT NOT NULL, `sortKey` TEXT NOT NULL, `albumArtistId` INTEGER NOT NULL, `year` INTEGER, `folderCoverUri` TEXT, FOREIGN KEY(`albumArtistId`) REFERENCES `artist`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_album_titleKey_albumArtistId` ON `album` (`titleKey`, `albumArtistId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_albumArtistId` ON `album` (`albumArtistId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_sortKey` ON `album` (`sortKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `track` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaStoreId` INTEGER, `uri` TEXT NOT NULL, `fingerprint` TEXT NOT NULL, `title` TEXT NOT NULL, `sortKey` TEXT NOT NULL, `searchKey` TEXT NOT NULL, `artistId` INTEGER NOT NULL, `albumId` INTEGER NOT NULL, `trackNumber` INTEGER NOT NULL, `discNumber` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `year` INTEGER, `genre` TEXT, `composer` TEXT, `mime` TEXT, `sizeBytes` INTEGER, `dateAddedMs` INTEGER NOT NULL, `dateModifiedMs` INTEGER NOT NULL, `relativePath` TEXT, `displayName` TEXT, `codec` TEXT, `bitrateKbps` INTEGER, `sampleRateHz` INTEGER, `bitDepth` INTEGER, `channels` INTEGER, `techScanned` INTEGER NOT NULL, `missingSince` INTEGER, FOREIGN KEY(`artistId`) REFERENCES `artist`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`albumId`) REFERENCES `album`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_track_uri` ON `track` (`uri`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_mediaStoreId` ON `track` (`mediaStoreId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_fingerprint` ON `track` (`fingerprint`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_albumId_discNumber_trackNumber` ON `track` (`albumId`, `discNumber`, `trackNumber`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_artistId` ON `track` (`artistId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_sortKey` ON `track` (`sortKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_missingSince` ON `track` (`missingSince`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_track_dateAddedMs` ON `track` (`dateAddedMs`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `track_user_data` (`trackId` INTEGER NOT NULL, `rating` INTEGER NOT NULL DEFAULT 0, `favorite` INTEGER NOT NULL DEFAULT 0, `playCount` INTEGER NOT NULL DEFAULT 0, `skipCount` INTEGER NOT NULL DEFAULT 0, `lastPlayedMs` INTEGER, `updatedAtMs` INTEGER NOT NULL, `notes` TEXT, PRIMARY KEY(`trackId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `play_event` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `startedAtMs` INTEGER NOT NULL, `playedMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `completed` INTEGER NOT NULL, `skipped` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_play_event_trackId` ON `play_event` (`trackId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_play_event_startedAtMs` ON `play_event` (`startedAtMs`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createdAtMs` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playlist_track` (`entryId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `position` INTEGER NOT NULL, `trackId` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `playlist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_track_playlistId_position` ON `playlist_track` (`playlistId`, `position`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `queue_item` (`position` INTEGER NOT NULL, `trackId` INTEGER NOT NULL, PRIMARY KEY(`position`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `playback_state` (`id` INTEGER NOT NULL, `currentIndex` INTEGER NOT NULL, `positionMs` INTEGER NOT NULL, `shuffle` INTEGER NOT NULL, `repeat` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaStoreId` INTEGER, `uri` TEXT NOT NULL, `fingerprint` TEXT NOT NULL, `displayName` TEXT NOT NULL, `relativePath` TEXT, `mime` TEXT, `container` TEXT, `sizeBytes` INTEGER, `dateAddedMs` INTEGER NOT NULL, `dateModifiedMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `width` INTEGER, `height` INTEGER, `kind` INTEGER NOT NULL, `title` TEXT NOT NULL, `titleKey` TEXT NOT NULL, `sortKey` TEXT NOT NULL, `searchKey` TEXT NOT NULL, `year` INTEGER, `seriesTitle` TEXT, `seriesKey` TEXT, `season` INTEGER, `episode` INTEGER, `episodeTitle` TEXT, `parseConfidence` INTEGER NOT NULL, `videoMime` TEXT, `audioMime` TEXT, `audioChannels` INTEGER, `hdrFormat` TEXT, `techScanned` INTEGER NOT NULL, `missingSince` INTEGER)")
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_video_uri` ON `video` (`uri`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_mediaStoreId` ON `video` (`mediaStoreId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_fingerprint` ON `video` (`fingerprint`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_kind` ON `video` (`kind`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_seriesKey_season_episode` ON `video` (`seriesKey`, `season`, `episode`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_sortKey` ON `video` (`sortKey`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_missingSince` ON `video` (`missingSince`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_dateAddedMs` ON `video` (`dateAddedMs`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `video_user_data` (`videoId` INTEGER NOT NULL, `resumePositionMs` INTEGER NOT NULL DEFAULT 0, `resumeDurationMs` INTEGER NOT NULL DEFAULT 0, `watched` INTEGER NOT NULL DEFAULT 0, `watchedAtMs` INTEGER, `playCount` INTEGER NOT NULL DEFAULT 0, `lastPlayedMs` INTEGER, `favorite` INTEGER NOT NULL DEFAULT 0, `updatedAtMs` INTEGER NOT NULL, PRIMARY KEY(`videoId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `video_match` (`videoId` INTEGER NOT NULL, `matchStatus` INTEGER NOT NULL, `provider` TEXT, `externalId` TEXT, `title` TEXT, `originalTitle` TEXT, `titleSearchKey` TEXT, `overview` TEXT, `year` INTEGER, `genres` TEXT, `posterPath` TEXT, `backdropPath` TEXT, `stillPath` TEXT, `posterLocalPath` TEXT, `backdropLocalPath` TEXT, `stillLocalPath` TEXT, `runtimeMinutes` INTEGER, `matchScore` REAL, `matchedAtMs` INTEGER, `lastAttemptMs` INTEGER, `lastErrorCode` TEXT, `updatedAtMs` INTEGER NOT NULL DEFAULT 0, `releaseDate` TEXT, `voteAverage` REAL, `voteCount` INTEGER, `airDate` TEXT, `detailsAtMs` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`videoId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_video_match_matchStatus` ON `video_match` (`matchStatus`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `series_match` (`seriesKey` TEXT NOT NULL, `matchStatus` INTEGER NOT NULL, `provider` TEXT, `externalId` TEXT, `title` TEXT, `originalTitle` TEXT, `titleSearchKey` TEXT, `overview` TEXT, `firstAirYear` INTEGER, `genres` TEXT, `posterPath` TEXT, `backdropPath` TEXT, `posterLocalPath` TEXT, `backdropLocalPath` TEXT, `matchScore` REAL, `matchedAtMs` INTEGER, `lastAttemptMs` INTEGER, `lastErrorCode` TEXT, `updatedAtMs` INTEGER NOT NULL DEFAULT 0, `firstAirDate` TEXT, `voteAverage` REAL, `voteCount` INTEGER, `seriesStatus` TEXT, `detailsAtMs` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`seriesKey`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_series_match_matchStatus` ON `series_match` (`matchStatus`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `album_match` (`albumId` TEXT NOT NULL, `matchStatus` INTEGER NOT NULL, `provider` TEXT, `releaseMbid` TEXT, `releaseGroupMbid` TEXT, `title` TEXT, `artist` TEXT, `date` TEXT, `coverArtUrl` TEXT, `coverArtLocalPath` TEXT, `matchScore` REAL, `matchedAtMs` INTEGER, `lastAttemptMs` INTEGER, `lastErrorCode` TEXT, `updatedAtMs` INTEGER NOT NULL DEFAULT 0, `label` TEXT, `catalogNumber` TEXT, `country` TEXT, `releaseType` TEXT, `barcode` TEXT, `mediaFormat` TEXT, `discCount` INTEGER, `credits` TEXT, `tracklist` TEXT, `detailsAtMs` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`albumId`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_album_match_matchStatus` ON `album_match` (`matchStatus`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `album_user_data` (`albumId` INTEGER NOT NULL, `rating` INTEGER NOT NULL DEFAULT 0, `favorite` INTEGER NOT NULL DEFAULT 0, `notes` TEXT, `updatedAtMs` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`albumId`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `season_match` (`seriesKey` TEXT NOT NULL, `season` INTEGER NOT NULL, `name` TEXT, `overview` TEXT, `airDate` TEXT, `episodeCount` INTEGER, `posterPath` TEXT, `posterLocalPath` TEXT, `updatedAtMs` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`seriesKey`, `season`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `media_credit` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ownerType` INTEGER NOT NULL, `ownerKey` TEXT NOT NULL, `role` INTEGER NOT NULL, `name` TEXT NOT NULL, `character` TEXT, `profilePath` TEXT, `position` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_media_credit_ownerType_ownerKey` ON `media_credit` (`ownerType`, `ownerKey`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f898eed9b74cfe13c02346aa98e75eef')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `artist`")
        connection.execSQL("DROP TABLE IF EXISTS `album`")
        connection.execSQL("DROP TABLE IF EXISTS `track`")
        connection.execSQL("DROP TABLE IF EXISTS `track_user_data`")
        connection.execSQL("DROP TABLE IF EXISTS `play_event`")
        connection.execSQL("DROP TABLE IF EXISTS `playlist`")
        connection.execSQL("DROP TABLE IF EXISTS `playlist_track`")
        connection.execSQL("DROP TABLE IF EXISTS `queue_item`")
        connection.execSQL("DROP TABLE IF EXISTS `playback_state`")
        connection.execSQL("DROP TABLE IF EXISTS `video`")
        connection.execSQL("DROP TABLE IF EXISTS `video_user_data`")
        connection.execSQL("DROP TABLE IF EXISTS `video_match`")
        connection.execSQL("DROP TABLE IF EXISTS `series_match`")
        connection.execSQL("DROP TABLE IF EXISTS `album_match`")
        connection.execSQL("DROP TABLE IF EXISTS `album_user_data`")
        connection.execSQL("DROP TABLE IF EXISTS `season_match`")
        connection.execSQL("DROP TABLE IF EXISTS `media_credit`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsArtist: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsArtist.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtist.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtist.put("nameKey", TableInfo.Column("nameKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsArtist.put("sortKey", TableInfo.Column("sortKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysArtist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesArtist: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesArtist.add(TableInfo.Index("index_artist_nameKey", true, listOf("nameKey"),
            listOf("ASC")))
        val _infoArtist: TableInfo = TableInfo("artist", _columnsArtist, _foreignKeysArtist,
            _indicesArtist)
        val _existingArtist: TableInfo = read(connection, "artist")
        if (!_infoArtist.equals(_existingArtist)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |artist(app.talnoto.core.database.ArtistEntity).
              | Expected:
              |""".trimMargin() + _infoArtist + """
              |
              | Found:
              |""".trimMargin() + _existingArtist)
        }
        val _columnsAlbum: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAlbum.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbum.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbum.put("titleKey", TableInfo.Column("titleKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbum.put("sortKey", TableInfo.Column("sortKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbum.put("albumArtistId", TableInfo.Column("albumArtistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbum.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbum.put("folderCoverUri", TableInfo.Column("folderCoverUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlbum: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysAlbum.add(TableInfo.ForeignKey("artist", "RESTRICT", "NO ACTION",
            listOf("albumArtistId"), listOf("id")))
        val _indicesAlbum: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAlbum.add(TableInfo.Index("index_album_titleKey_albumArtistId", true,
            listOf("titleKey", "albumArtistId"), listOf("ASC", "ASC")))
        _indicesAlbum.add(TableInfo.Index("index_album_albumArtistId", false,
            listOf("albumArtistId"), listOf("ASC")))
        _indicesAlbum.add(TableInfo.Index("index_album_sortKey", false, listOf("sortKey"),
            listOf("ASC")))
        val _infoAlbum: TableInfo = TableInfo("album", _columnsAlbum, _foreignKeysAlbum,
            _indicesAlbum)
        val _existingAlbum: TableInfo = read(connection, "album")
        if (!_infoAlbum.equals(_existingAlbum)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |album(app.talnoto.core.database.AlbumEntity).
              | Expected:
              |""".trimMargin() + _infoAlbum + """
              |
              | Found:
              |""".trimMargin() + _existingAlbum)
        }
        val _columnsTrack: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTrack.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("mediaStoreId", TableInfo.Column("mediaStoreId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("uri", TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("fingerprint", TableInfo.Column("fingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("sortKey", TableInfo.Column("sortKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("searchKey", TableInfo.Column("searchKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("artistId", TableInfo.Column("artistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("albumId", TableInfo.Column("albumId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("trackNumber", TableInfo.Column("trackNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("discNumber", TableInfo.Column("discNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("genre", TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("composer", TableInfo.Column("composer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("mime", TableInfo.Column("mime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("dateAddedMs", TableInfo.Column("dateAddedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("dateModifiedMs", TableInfo.Column("dateModifiedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("relativePath", TableInfo.Column("relativePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("displayName", TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("codec", TableInfo.Column("codec", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("bitrateKbps", TableInfo.Column("bitrateKbps", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("sampleRateHz", TableInfo.Column("sampleRateHz", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("bitDepth", TableInfo.Column("bitDepth", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("channels", TableInfo.Column("channels", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("techScanned", TableInfo.Column("techScanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrack.put("missingSince", TableInfo.Column("missingSince", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrack: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTrack.add(TableInfo.ForeignKey("artist", "RESTRICT", "NO ACTION",
            listOf("artistId"), listOf("id")))
        _foreignKeysTrack.add(TableInfo.ForeignKey("album", "RESTRICT", "NO ACTION",
            listOf("albumId"), listOf("id")))
        val _indicesTrack: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTrack.add(TableInfo.Index("index_track_uri", true, listOf("uri"), listOf("ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_mediaStoreId", false, listOf("mediaStoreId"),
            listOf("ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_fingerprint", false, listOf("fingerprint"),
            listOf("ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_albumId_discNumber_trackNumber", false,
            listOf("albumId", "discNumber", "trackNumber"), listOf("ASC", "ASC", "ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_artistId", false, listOf("artistId"),
            listOf("ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_sortKey", false, listOf("sortKey"),
            listOf("ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_missingSince", false, listOf("missingSince"),
            listOf("ASC")))
        _indicesTrack.add(TableInfo.Index("index_track_dateAddedMs", false, listOf("dateAddedMs"),
            listOf("ASC")))
        val _infoTrack: TableInfo = TableInfo("track", _columnsTrack, _foreignKeysTrack,
            _indicesTrack)
        val _existingTrack: TableInfo = read(connection, "track")
        if (!_infoTrack.equals(_existingTrack)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |track(app.talnoto.core.database.TrackEntity).
              | Expected:
              |""".trimMargin() + _infoTrack + """
              |
              | Found:
              |""".trimMargin() + _existingTrack)
        }
        val _columnsTrackUserData: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsTrackUserData.put("trackId", TableInfo.Column("trackId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("favorite", TableInfo.Column("favorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("playCount", TableInfo.Column("playCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("skipCount", TableInfo.Column("skipCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("lastPlayedMs", TableInfo.Column("lastPlayedMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackUserData.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTrackUserData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrackUserData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrackUserData: TableInfo = TableInfo("track_user_data", _columnsTrackUserData,
            _foreignKeysTrackUserData, _indicesTrackUserData)
        val _existingTrackUserData: TableInfo = read(connection, "track_user_data")
        if (!_infoTrackUserData.equals(_existingTrackUserData)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |track_user_data(app.talnoto.core.database.TrackUserDataEntity).
              | Expected:
              |""".trimMargin() + _infoTrackUserData + """
              |
              | Found:
              |""".trimMargin() + _existingTrackUserData)
        }
        val _columnsPlayEvent: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlayEvent.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayEvent.put("trackId", TableInfo.Column("trackId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayEvent.put("startedAtMs", TableInfo.Column("startedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayEvent.put("playedMs", TableInfo.Column("playedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayEvent.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayEvent.put("completed", TableInfo.Column("completed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlayEvent.put("skipped", TableInfo.Column("skipped", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlayEvent: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlayEvent: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPlayEvent.add(TableInfo.Index("index_play_event_trackId", false, listOf("trackId"),
            listOf("ASC")))
        _indicesPlayEvent.add(TableInfo.Index("index_play_event_startedAtMs", false,
            listOf("startedAtMs"), listOf("ASC")))
        val _infoPlayEvent: TableInfo = TableInfo("play_event", _columnsPlayEvent,
            _foreignKeysPlayEvent, _indicesPlayEvent)
        val _existingPlayEvent: TableInfo = read(connection, "play_event")
        if (!_infoPlayEvent.equals(_existingPlayEvent)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |play_event(app.talnoto.core.database.PlayEventEntity).
              | Expected:
              |""".trimMargin() + _infoPlayEvent + """
              |
              | Found:
              |""".trimMargin() + _existingPlayEvent)
        }
        val _columnsPlaylist: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlaylist.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("createdAtMs", TableInfo.Column("createdAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylist.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylist: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylist: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylist: TableInfo = TableInfo("playlist", _columnsPlaylist,
            _foreignKeysPlaylist, _indicesPlaylist)
        val _existingPlaylist: TableInfo = read(connection, "playlist")
        if (!_infoPlaylist.equals(_existingPlaylist)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |playlist(app.talnoto.core.database.PlaylistEntity).
              | Expected:
              |""".trimMargin() + _infoPlaylist + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylist)
        }
        val _columnsPlaylistTrack: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlaylistTrack.put("entryId", TableInfo.Column("entryId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistTrack.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistTrack.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistTrack.put("trackId", TableInfo.Column("trackId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylistTrack: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPlaylistTrack.add(TableInfo.ForeignKey("playlist", "CASCADE", "NO ACTION",
            listOf("playlistId"), listOf("id")))
        val _indicesPlaylistTrack: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPlaylistTrack.add(TableInfo.Index("index_playlist_track_playlistId_position", false,
            listOf("playlistId", "position"), listOf("ASC", "ASC")))
        val _infoPlaylistTrack: TableInfo = TableInfo("playlist_track", _columnsPlaylistTrack,
            _foreignKeysPlaylistTrack, _indicesPlaylistTrack)
        val _existingPlaylistTrack: TableInfo = read(connection, "playlist_track")
        if (!_infoPlaylistTrack.equals(_existingPlaylistTrack)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |playlist_track(app.talnoto.core.database.PlaylistTrackEntity).
              | Expected:
              |""".trimMargin() + _infoPlaylistTrack + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylistTrack)
        }
        val _columnsQueueItem: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsQueueItem.put("position", TableInfo.Column("position", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsQueueItem.put("trackId", TableInfo.Column("trackId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysQueueItem: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesQueueItem: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoQueueItem: TableInfo = TableInfo("queue_item", _columnsQueueItem,
            _foreignKeysQueueItem, _indicesQueueItem)
        val _existingQueueItem: TableInfo = read(connection, "queue_item")
        if (!_infoQueueItem.equals(_existingQueueItem)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |queue_item(app.talnoto.core.database.QueueItemEntity).
              | Expected:
              |""".trimMargin() + _infoQueueItem + """
              |
              | Found:
              |""".trimMargin() + _existingQueueItem)
        }
        val _columnsPlaybackState: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsPlaybackState.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackState.put("currentIndex", TableInfo.Column("currentIndex", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackState.put("positionMs", TableInfo.Column("positionMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackState.put("shuffle", TableInfo.Column("shuffle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackState.put("repeat", TableInfo.Column("repeat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackState.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaybackState: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaybackState: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaybackState: TableInfo = TableInfo("playback_state", _columnsPlaybackState,
            _foreignKeysPlaybackState, _indicesPlaybackState)
        val _existingPlaybackState: TableInfo = read(connection, "playback_state")
        if (!_infoPlaybackState.equals(_existingPlaybackState)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |playback_state(app.talnoto.core.database.PlaybackStateEntity).
              | Expected:
              |""".trimMargin() + _infoPlaybackState + """
              |
              | Found:
              |""".trimMargin() + _existingPlaybackState)
        }
        val _columnsVideo: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVideo.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("mediaStoreId", TableInfo.Column("mediaStoreId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("uri", TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("fingerprint", TableInfo.Column("fingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("relativePath", TableInfo.Column("relativePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("mime", TableInfo.Column("mime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("container", TableInfo.Column("container", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("dateAddedMs", TableInfo.Column("dateAddedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("dateModifiedMs", TableInfo.Column("dateModifiedMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("durationMs", TableInfo.Column("durationMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("width", TableInfo.Column("width", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("height", TableInfo.Column("height", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("kind", TableInfo.Column("kind", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("titleKey", TableInfo.Column("titleKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("sortKey", TableInfo.Column("sortKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("searchKey", TableInfo.Column("searchKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("seriesTitle", TableInfo.Column("seriesTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("seriesKey", TableInfo.Column("seriesKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("season", TableInfo.Column("season", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("episode", TableInfo.Column("episode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("episodeTitle", TableInfo.Column("episodeTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("parseConfidence", TableInfo.Column("parseConfidence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("videoMime", TableInfo.Column("videoMime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("audioMime", TableInfo.Column("audioMime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("audioChannels", TableInfo.Column("audioChannels", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("hdrFormat", TableInfo.Column("hdrFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("techScanned", TableInfo.Column("techScanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideo.put("missingSince", TableInfo.Column("missingSince", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVideo: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVideo: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVideo.add(TableInfo.Index("index_video_uri", true, listOf("uri"), listOf("ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_mediaStoreId", false, listOf("mediaStoreId"),
            listOf("ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_fingerprint", false, listOf("fingerprint"),
            listOf("ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_kind", false, listOf("kind"), listOf("ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_seriesKey_season_episode", false,
            listOf("seriesKey", "season", "episode"), listOf("ASC", "ASC", "ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_sortKey", false, listOf("sortKey"),
            listOf("ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_missingSince", false, listOf("missingSince"),
            listOf("ASC")))
        _indicesVideo.add(TableInfo.Index("index_video_dateAddedMs", false, listOf("dateAddedMs"),
            listOf("ASC")))
        val _infoVideo: TableInfo = TableInfo("video", _columnsVideo, _foreignKeysVideo,
            _indicesVideo)
        val _existingVideo: TableInfo = read(connection, "video")
        if (!_infoVideo.equals(_existingVideo)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |video(app.talnoto.core.database.VideoEntity).
              | Expected:
              |""".trimMargin() + _infoVideo + """
              |
              | Found:
              |""".trimMargin() + _existingVideo)
        }
        val _columnsVideoUserData: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVideoUserData.put("videoId", TableInfo.Column("videoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("resumePositionMs", TableInfo.Column("resumePositionMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("resumeDurationMs", TableInfo.Column("resumeDurationMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("watched", TableInfo.Column("watched", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("watchedAtMs", TableInfo.Column("watchedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("playCount", TableInfo.Column("playCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("lastPlayedMs", TableInfo.Column("lastPlayedMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("favorite", TableInfo.Column("favorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoUserData.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVideoUserData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVideoUserData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoVideoUserData: TableInfo = TableInfo("video_user_data", _columnsVideoUserData,
            _foreignKeysVideoUserData, _indicesVideoUserData)
        val _existingVideoUserData: TableInfo = read(connection, "video_user_data")
        if (!_infoVideoUserData.equals(_existingVideoUserData)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |video_user_data(app.talnoto.core.database.VideoUserDataEntity).
              | Expected:
              |""".trimMargin() + _infoVideoUserData + """
              |
              | Found:
              |""".trimMargin() + _existingVideoUserData)
        }
        val _columnsVideoMatch: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsVideoMatch.put("videoId", TableInfo.Column("videoId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("matchStatus", TableInfo.Column("matchStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("provider", TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("externalId", TableInfo.Column("externalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("originalTitle", TableInfo.Column("originalTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("titleSearchKey", TableInfo.Column("titleSearchKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("year", TableInfo.Column("year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("genres", TableInfo.Column("genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("stillPath", TableInfo.Column("stillPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("posterLocalPath", TableInfo.Column("posterLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("backdropLocalPath", TableInfo.Column("backdropLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("stillLocalPath", TableInfo.Column("stillLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("runtimeMinutes", TableInfo.Column("runtimeMinutes", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("matchScore", TableInfo.Column("matchScore", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("matchedAtMs", TableInfo.Column("matchedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("lastAttemptMs", TableInfo.Column("lastAttemptMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("lastErrorCode", TableInfo.Column("lastErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("releaseDate", TableInfo.Column("releaseDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("voteAverage", TableInfo.Column("voteAverage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("voteCount", TableInfo.Column("voteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("airDate", TableInfo.Column("airDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMatch.put("detailsAtMs", TableInfo.Column("detailsAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVideoMatch: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVideoMatch: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesVideoMatch.add(TableInfo.Index("index_video_match_matchStatus", false,
            listOf("matchStatus"), listOf("ASC")))
        val _infoVideoMatch: TableInfo = TableInfo("video_match", _columnsVideoMatch,
            _foreignKeysVideoMatch, _indicesVideoMatch)
        val _existingVideoMatch: TableInfo = read(connection, "video_match")
        if (!_infoVideoMatch.equals(_existingVideoMatch)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |video_match(app.talnoto.core.database.VideoMatchEntity).
              | Expected:
              |""".trimMargin() + _infoVideoMatch + """
              |
              | Found:
              |""".trimMargin() + _existingVideoMatch)
        }
        val _columnsSeriesMatch: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSeriesMatch.put("seriesKey", TableInfo.Column("seriesKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("matchStatus", TableInfo.Column("matchStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("provider", TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("externalId", TableInfo.Column("externalId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("originalTitle", TableInfo.Column("originalTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("titleSearchKey", TableInfo.Column("titleSearchKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("firstAirYear", TableInfo.Column("firstAirYear", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("genres", TableInfo.Column("genres", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("backdropPath", TableInfo.Column("backdropPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("posterLocalPath", TableInfo.Column("posterLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("backdropLocalPath", TableInfo.Column("backdropLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("matchScore", TableInfo.Column("matchScore", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("matchedAtMs", TableInfo.Column("matchedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("lastAttemptMs", TableInfo.Column("lastAttemptMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("lastErrorCode", TableInfo.Column("lastErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("firstAirDate", TableInfo.Column("firstAirDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("voteAverage", TableInfo.Column("voteAverage", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("voteCount", TableInfo.Column("voteCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("seriesStatus", TableInfo.Column("seriesStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeriesMatch.put("detailsAtMs", TableInfo.Column("detailsAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeriesMatch: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeriesMatch: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSeriesMatch.add(TableInfo.Index("index_series_match_matchStatus", false,
            listOf("matchStatus"), listOf("ASC")))
        val _infoSeriesMatch: TableInfo = TableInfo("series_match", _columnsSeriesMatch,
            _foreignKeysSeriesMatch, _indicesSeriesMatch)
        val _existingSeriesMatch: TableInfo = read(connection, "series_match")
        if (!_infoSeriesMatch.equals(_existingSeriesMatch)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |series_match(app.talnoto.core.database.SeriesMatchEntity).
              | Expected:
              |""".trimMargin() + _infoSeriesMatch + """
              |
              | Found:
              |""".trimMargin() + _existingSeriesMatch)
        }
        val _columnsAlbumMatch: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAlbumMatch.put("albumId", TableInfo.Column("albumId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("matchStatus", TableInfo.Column("matchStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("provider", TableInfo.Column("provider", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("releaseMbid", TableInfo.Column("releaseMbid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("releaseGroupMbid", TableInfo.Column("releaseGroupMbid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("artist", TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("date", TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("coverArtUrl", TableInfo.Column("coverArtUrl", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("coverArtLocalPath", TableInfo.Column("coverArtLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("matchScore", TableInfo.Column("matchScore", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("matchedAtMs", TableInfo.Column("matchedAtMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("lastAttemptMs", TableInfo.Column("lastAttemptMs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("lastErrorCode", TableInfo.Column("lastErrorCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("label", TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("catalogNumber", TableInfo.Column("catalogNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("country", TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("releaseType", TableInfo.Column("releaseType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("barcode", TableInfo.Column("barcode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("mediaFormat", TableInfo.Column("mediaFormat", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("discCount", TableInfo.Column("discCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("credits", TableInfo.Column("credits", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("tracklist", TableInfo.Column("tracklist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumMatch.put("detailsAtMs", TableInfo.Column("detailsAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlbumMatch: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlbumMatch: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAlbumMatch.add(TableInfo.Index("index_album_match_matchStatus", false,
            listOf("matchStatus"), listOf("ASC")))
        val _infoAlbumMatch: TableInfo = TableInfo("album_match", _columnsAlbumMatch,
            _foreignKeysAlbumMatch, _indicesAlbumMatch)
        val _existingAlbumMatch: TableInfo = read(connection, "album_match")
        if (!_infoAlbumMatch.equals(_existingAlbumMatch)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |album_match(app.talnoto.core.database.AlbumMatchEntity).
              | Expected:
              |""".trimMargin() + _infoAlbumMatch + """
              |
              | Found:
              |""".trimMargin() + _existingAlbumMatch)
        }
        val _columnsAlbumUserData: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsAlbumUserData.put("albumId", TableInfo.Column("albumId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumUserData.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumUserData.put("favorite", TableInfo.Column("favorite", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumUserData.put("notes", TableInfo.Column("notes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAlbumUserData.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAlbumUserData: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAlbumUserData: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAlbumUserData: TableInfo = TableInfo("album_user_data", _columnsAlbumUserData,
            _foreignKeysAlbumUserData, _indicesAlbumUserData)
        val _existingAlbumUserData: TableInfo = read(connection, "album_user_data")
        if (!_infoAlbumUserData.equals(_existingAlbumUserData)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |album_user_data(app.talnoto.core.database.AlbumUserDataEntity).
              | Expected:
              |""".trimMargin() + _infoAlbumUserData + """
              |
              | Found:
              |""".trimMargin() + _existingAlbumUserData)
        }
        val _columnsSeasonMatch: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsSeasonMatch.put("seriesKey", TableInfo.Column("seriesKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("season", TableInfo.Column("season", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("name", TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("overview", TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("airDate", TableInfo.Column("airDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("episodeCount", TableInfo.Column("episodeCount", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("posterPath", TableInfo.Column("posterPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("posterLocalPath", TableInfo.Column("posterLocalPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSeasonMatch.put("updatedAtMs", TableInfo.Column("updatedAtMs", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSeasonMatch: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSeasonMatch: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSeasonMatch: TableInfo = TableInfo("season_match", _columnsSeasonMatch,
            _foreignKeysSeasonMatch, _indicesSeasonMatch)
        val _existingSeasonMatch: TableInfo = read(connection, "season_match")
        if (!_infoSeasonMatch.equals(_existingSeasonMatch)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |season_match(app.talnoto.core.database.SeasonMatchEntity).
              | Expected:
              |""".trimMargin() + _infoSeasonMatch + """
              |
              | Found:
              |""".trimMargin() + _existingSeasonMatch)
        }
        val _columnsMediaCredit: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsMediaCredit.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("ownerType", TableInfo.Column("ownerType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("ownerKey", TableInfo.Column("ownerKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("role", TableInfo.Column("role", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("character", TableInfo.Column("character", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("profilePath", TableInfo.Column("profilePath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsMediaCredit.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMediaCredit: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesMediaCredit: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMediaCredit.add(TableInfo.Index("index_media_credit_ownerType_ownerKey", false,
            listOf("ownerType", "ownerKey"), listOf("ASC", "ASC")))
        val _infoMediaCredit: TableInfo = TableInfo("media_credit", _columnsMediaCredit,
            _foreignKeysMediaCredit, _indicesMediaCredit)
        val _existingMediaCredit: TableInfo = read(connection, "media_credit")
        if (!_infoMediaCredit.equals(_existingMediaCredit)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |media_credit(app.talnoto.core.database.MediaCreditEntity).
              | Expected:
              |""".trimMargin() + _infoMediaCredit + """
              |
              | Found:
              |""".trimMargin() + _existingMediaCredit)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "artist", "album", "track",
        "track_user_data", "play_event", "playlist", "playlist_track", "queue_item",
        "playback_state", "video", "video_user_data", "video_match", "series_match", "album_match",
        "album_user_data", "season_match", "media_credit")
  }

  public override fun clearAllTables() {
    super.performClear(true, "track", "album", "artist", "track_user_data", "play_event",
        "playlist", "playlist_track", "queue_item", "playback_state", "video", "video_user_data",
        "video_match", "series_match", "album_match", "album_user_data", "season_match",
        "media_credit")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(LibraryDao::class, LibraryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserDataDao::class, UserDataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(QueueDao::class, QueueDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VideoDao::class, VideoDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VideoUserDataDao::class, VideoUserDataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VideoMatchDao::class, VideoMatchDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SeriesMatchDao::class, SeriesMatchDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlbumMatchDao::class, AlbumMatchDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AlbumUserDataDao::class, AlbumUserDataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SeasonMatchDao::class, SeasonMatchDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(MediaCreditDao::class, MediaCreditDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun libraryDao(): LibraryDao = _libraryDao.value

  public override fun userDataDao(): UserDataDao = _userDataDao.value

  public override fun playlistDao(): PlaylistDao = _playlistDao.value

  public override fun queueDao(): QueueDao = _queueDao.value

  public override fun videoDao(): VideoDao = _videoDao.value

  public override fun videoUserDataDao(): VideoUserDataDao = _videoUserDataDao.value

  public override fun videoMatchDao(): VideoMatchDao = _videoMatchDao.value

  public override fun seriesMatchDao(): SeriesMatchDao = _seriesMatchDao.value

  public override fun albumMatchDao(): AlbumMatchDao = _albumMatchDao.value

  public override fun albumUserDataDao(): AlbumUserDataDao = _albumUserDataDao.value

  public override fun seasonMatchDao(): SeasonMatchDao = _seasonMatchDao.value

  public override fun mediaCreditDao(): MediaCreditDao = _mediaCreditDao.value
}
