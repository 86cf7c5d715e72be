/*
 * Builds Room's insert and update adapters for the artist, album and track tables by hand. Each
 * adapter pairs an SQL string from createQuery with a bind that fills its placeholders by
 * position, so a query's column list and its bind order must stay in step. bindTrack and bindAlbum
 * do that binding for both the insert and the update adapters; each update adapter then binds its
 * WHERE id as the last placeholder. Every insert wraps the id in nullif, so an entity whose id is
 * 0 gets a rowid assigned by SQLite, and the bindNullable overloads write Kotlin nulls as SQL
 * NULL.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

/**
 * The insert and update queries both build on this list, and its order is the binding order;
 * adding a column means updating bindTrack, the repeat count in the insert and the WHERE
 * placeholder index in the update together.
 */
private const val TRACK_COLUMNS = "`id`,`mediaStoreId`,`uri`,`fingerprint`,`title`,`sortKey`,`searchKey`," +
    "`artistId`,`albumId`,`trackNumber`,`discNumber`,`durationMs`,`year`,`genre`,`composer`,`mime`," +
    "`sizeBytes`,`dateAddedMs`,`dateModifiedMs`,`relativePath`,`displayName`,`codec`,`bitrateKbps`," +
    "`sampleRateHz`,`bitDepth`,`channels`,`techScanned`,`missingSince`"

/**
 * Int? fields such as year reach this overload widened with toLong, so a null stays SQL NULL and a
 * value keeps its number.
 */
private fun SQLiteStatement.bindNullable(index: Int, value: Long?) {
  if (value == null) bindNull(index) else bindLong(index, value)
}

/**
 * Same rule for optional text: null binds SQL NULL, never an empty string.
 */
private fun SQLiteStatement.bindNullable(index: Int, value: String?) {
  if (value == null) bindNull(index) else bindText(index, value)
}

/** Binds placeholders 1 to 28 in the order of TRACK_COLUMNS. */
private fun bindTrack(statement: SQLiteStatement, entity: TrackEntity) {
  // Placeholder 1 is the id; the insert passes it through nullif, and the update writes the same
  // id back.
  statement.bindLong(1, entity.id)
  statement.bindNullable(2, entity.mediaStoreId)
  statement.bindText(3, entity.uri)
  statement.bindText(4, entity.fingerprint)
  statement.bindText(5, entity.title)
  statement.bindText(6, entity.sortKey)
  statement.bindText(7, entity.searchKey)
  statement.bindLong(8, entity.artistId)
  statement.bindLong(9, entity.albumId)
  // Int fields are widened to Long for INTEGER columns; the widening loses nothing.
  statement.bindLong(10, entity.trackNumber.toLong())
  statement.bindLong(11, entity.discNumber.toLong())
  statement.bindLong(12, entity.durationMs)
  statement.bindNullable(13, entity.year?.toLong())
  statement.bindNullable(14, entity.genre)
  statement.bindNullable(15, entity.composer)
  statement.bindNullable(16, entity.mime)
  statement.bindNullable(17, entity.sizeBytes)
  statement.bindLong(18, entity.dateAddedMs)
  statement.bindLong(19, entity.dateModifiedMs)
  statement.bindNullable(20, entity.relativePath)
  statement.bindNullable(21, entity.displayName)
  statement.bindNullable(22, entity.codec)
  statement.bindNullable(23, entity.bitrateKbps?.toLong())
  statement.bindNullable(24, entity.sampleRateHz?.toLong())
  statement.bindNullable(25, entity.bitDepth?.toLong())
  statement.bindNullable(26, entity.channels?.toLong())
  // techScanned is written as 1 for true and 0 for false.
  statement.bindLong(27, if (entity.techScanned) 1L else 0L)
  statement.bindNullable(28, entity.missingSince)
}

/** Binds placeholders 1 to 7: id, title, titleKey, sortKey, albumArtistId, year, folderCoverUri. */
private fun bindAlbum(statement: SQLiteStatement, entity: AlbumEntity) {
  // The album column order here matches both the insert's column list and the update's SET list.
  statement.bindLong(1, entity.id)
  statement.bindText(2, entity.title)
  statement.bindText(3, entity.titleKey)
  statement.bindText(4, entity.sortKey)
  statement.bindLong(5, entity.albumArtistId)
  statement.bindNullable(6, entity.year?.toLong())
  statement.bindNullable(7, entity.folderCoverUri)
}

/** nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new rowid. */
class ArtistEntityInsertAdapter : EntityInsertAdapter<ArtistEntity>() {
  /**
   * With OR ABORT, a non-zero id that already exists makes the insert fail instead of overwriting
   * the row.
   */
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `artist` (`id`,`name`,`nameKey`,`sortKey`) VALUES (nullif(?, 0),?,?,?)"

  protected override fun bind(statement: SQLiteStatement, entity: ArtistEntity) {
    statement.bindLong(1, entity.id)
    statement.bindText(2, entity.name)
    statement.bindText(3, entity.nameKey)
    statement.bindText(4, entity.sortKey)
  }
}

class AlbumEntityInsertAdapter : EntityInsertAdapter<AlbumEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `album` (`id`,`title`,`titleKey`,`sortKey`,`albumArtistId`,`year`,`folderCoverUri`) " +
          "VALUES (nullif(?, 0),?,?,?,?,?,?)"

  /**
   * Same seven placeholders as the update adapter, with the first wrapped in nullif.
   */
  protected override fun bind(statement: SQLiteStatement, entity: AlbumEntity) = bindAlbum(statement, entity)
}

class AlbumEntityUpdateAdapter : EntityDeleteOrUpdateAdapter<AlbumEntity>() {
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `album` SET `id` = ?,`title` = ?,`titleKey` = ?,`sortKey` = ?,`albumArtistId` = ?," +
          "`year` = ?,`folderCoverUri` = ? WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: AlbumEntity) {
    bindAlbum(statement, entity)
    // The id is bound twice, as the SET id at 1 and as the WHERE id at 8, so the row is matched
    // and keeps its key.
    statement.bindLong(8, entity.id)
  }
}

class TrackEntityInsertAdapter : EntityInsertAdapter<TrackEntity>() {
  protected override fun createQuery(): String =
      "INSERT OR ABORT INTO `track` ($TRACK_COLUMNS) VALUES (nullif(?, 0)" + ",?".repeat(27) + ")"

  protected override fun bind(statement: SQLiteStatement, entity: TrackEntity) = bindTrack(statement, entity)
}

/** The WHERE id at placeholder 29 is the same value as the SET id, so the key never moves. */
class TrackEntityUpdateAdapter : EntityDeleteOrUpdateAdapter<TrackEntity>() {
  /**
   * Splitting on commas turns each quoted name into "name = ?", e.g. "`id`,`mediaStoreId`" becomes
   * "`id` = ?,`mediaStoreId` = ?", giving 28 SET placeholders and the WHERE at 29.
   */
  protected override fun createQuery(): String =
      "UPDATE OR ABORT `track` SET " + TRACK_COLUMNS.split(',').joinToString(",") { "$it = ?" } + " WHERE `id` = ?"

  protected override fun bind(statement: SQLiteStatement, entity: TrackEntity) {
    // bindTrack fills placeholders 1 to 28 first, so the WHERE id must come after it at 29.
    bindTrack(statement, entity)
    statement.bindLong(29, entity.id)
  }
}
