/*
 * Turns one VideoEntity into the parameters of an INSERT on the video table. createQuery supplies
 * the SQL, and bind fills its 32 positional parameters for each entity. Nullable values map to SQL
 * NULL, Int values are widened to long, and the Boolean is stored as 1 or 0. The id passes through
 * nullif(?, 0), so an entity whose id is 0 is written with a NULL id rather than 0. INSERT OR
 * ABORT makes a constraint conflict fail the statement instead of replacing or skipping the row.
 */
package app.talnoto.core.database

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

class VideoEntityInsertAdapter : EntityInsertAdapter<VideoEntity>() {
  /**
   * Parameter positions 1 to 32 follow this column list, so adding or reordering a column needs
   * the same change in bind.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `video` (`id`,`mediaStoreId`,`uri`,`fingerprint`,`displayName`,`relativePath`,`mime`,`container`,`sizeBytes`,`dateAddedMs`,`dateModifiedMs`,`durationMs`,`width`,`height`,`kind`,`title`,`titleKey`,`sortKey`,`searchKey`,`year`,`seriesTitle`,`seriesKey`,`season`,`episode`,`episodeTitle`,`parseConfidence`,`videoMime`,`audioMime`,`audioChannels`,`hdrFormat`,`techScanned`,`missingSince`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

  /**
   * Non-null fields are bound directly. Each nullable field is read once into a local, then bound
   * either as NULL or as its value.
   */
  protected override fun bind(statement: SQLiteStatement, entity: VideoEntity) {
    // This position feeds nullif(?, 0), so an id of 0 reaches the row as NULL.
    statement.bindLong(1, entity.id)
    val _tmpMediaStoreId: Long? = entity.mediaStoreId
    if (_tmpMediaStoreId == null) {
      statement.bindNull(2)
    } else {
      statement.bindLong(2, _tmpMediaStoreId)
    }
    statement.bindText(3, entity.uri)
    statement.bindText(4, entity.fingerprint)
    statement.bindText(5, entity.displayName)
    val _tmpRelativePath: String? = entity.relativePath
    if (_tmpRelativePath == null) {
      statement.bindNull(6)
    } else {
      statement.bindText(6, _tmpRelativePath)
    }
    val _tmpMime: String? = entity.mime
    if (_tmpMime == null) {
      statement.bindNull(7)
    } else {
      statement.bindText(7, _tmpMime)
    }
    val _tmpContainer: String? = entity.container
    if (_tmpContainer == null) {
      statement.bindNull(8)
    } else {
      statement.bindText(8, _tmpContainer)
    }
    val _tmpSizeBytes: Long? = entity.sizeBytes
    if (_tmpSizeBytes == null) {
      statement.bindNull(9)
    } else {
      statement.bindLong(9, _tmpSizeBytes)
    }
    // These three timestamps and the duration are non-null longs and are always bound as given.
    statement.bindLong(10, entity.dateAddedMs)
    statement.bindLong(11, entity.dateModifiedMs)
    statement.bindLong(12, entity.durationMs)
    val _tmpWidth: Int? = entity.width
    if (_tmpWidth == null) {
      statement.bindNull(13)
    } else {
      statement.bindLong(13, _tmpWidth.toLong())
    }
    val _tmpHeight: Int? = entity.height
    if (_tmpHeight == null) {
      statement.bindNull(14)
    } else {
      statement.bindLong(14, _tmpHeight.toLong())
    }
    // kind is stored as an integer; the DAO queries read 0 as movies, 1 as series episodes and 2
    // as other videos.
    statement.bindLong(15, entity.kind.toLong())
    statement.bindText(16, entity.title)
    statement.bindText(17, entity.titleKey)
    statement.bindText(18, entity.sortKey)
    statement.bindText(19, entity.searchKey)
    val _tmpYear: Int? = entity.year
    if (_tmpYear == null) {
      statement.bindNull(20)
    } else {
      statement.bindLong(20, _tmpYear.toLong())
    }
    val _tmpSeriesTitle: String? = entity.seriesTitle
    if (_tmpSeriesTitle == null) {
      statement.bindNull(21)
    } else {
      statement.bindText(21, _tmpSeriesTitle)
    }
    val _tmpSeriesKey: String? = entity.seriesKey
    if (_tmpSeriesKey == null) {
      statement.bindNull(22)
    } else {
      statement.bindText(22, _tmpSeriesKey)
    }
    val _tmpSeason: Int? = entity.season
    if (_tmpSeason == null) {
      statement.bindNull(23)
    } else {
      statement.bindLong(23, _tmpSeason.toLong())
    }
    val _tmpEpisode: Int? = entity.episode
    if (_tmpEpisode == null) {
      statement.bindNull(24)
    } else {
      statement.bindLong(24, _tmpEpisode.toLong())
    }
    val _tmpEpisodeTitle: String? = entity.episodeTitle
    if (_tmpEpisodeTitle == null) {
      statement.bindNull(25)
    } else {
      statement.bindText(25, _tmpEpisodeTitle)
    }
    // parseConfidence is non-null, so a value is always bound, even 0.
    statement.bindLong(26, entity.parseConfidence.toLong())
    val _tmpVideoMime: String? = entity.videoMime
    if (_tmpVideoMime == null) {
      statement.bindNull(27)
    } else {
      statement.bindText(27, _tmpVideoMime)
    }
    val _tmpAudioMime: String? = entity.audioMime
    if (_tmpAudioMime == null) {
      statement.bindNull(28)
    } else {
      statement.bindText(28, _tmpAudioMime)
    }
    val _tmpAudioChannels: Int? = entity.audioChannels
    if (_tmpAudioChannels == null) {
      statement.bindNull(29)
    } else {
      statement.bindLong(29, _tmpAudioChannels.toLong())
    }
    val _tmpHdrFormat: String? = entity.hdrFormat
    if (_tmpHdrFormat == null) {
      statement.bindNull(30)
    } else {
      statement.bindText(30, _tmpHdrFormat)
    }
    // SQLite has no Boolean type, so the flag is stored as 1 or 0, the values videosNeedingTech
    // compares against.
    statement.bindLong(31, if (entity.techScanned) 1L else 0L)
    // A null here leaves the video visible to browse queries, while a timestamp hides it from
    // them.
    val _tmpMissingSince: Long? = entity.missingSince
    if (_tmpMissingSince == null) {
      statement.bindNull(32)
    } else {
      statement.bindLong(32, _tmpMissingSince)
    }
  }
}
