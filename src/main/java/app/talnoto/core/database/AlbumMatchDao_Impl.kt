/*
 * Stores and reads album match rows in the album_match table through Room's SQLite driver API. The
 * class wraps a RoomDatabase and holds one upsert adapter whose insert and update statements share
 * the same 25-column binding order. upsert and clear run on a writable connection inside a
 * transaction, while get, existingIds, toRetry and needingDetails run read-only without one.
 * observe returns a Flow that reruns its query whenever Room reports a change to album_match.
 * Every query prepares a statement on the connection Room hands in, binds its arguments from
 * position 1, steps through the rows and closes the statement in a finally block.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements AlbumMatchDao over the database passed in; apart from that database and the upsert
 * adapter below it keeps no state, and every method prepares and closes its own statement.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AlbumMatchDao_Impl(
  private val __db: RoomDatabase,
) : AlbumMatchDao {
  /**
   * Pairs an insert with an update: Room's EntityUpsertAdapter runs the insert first and, if that
   * fails with a unique-constraint conflict, runs the update for the same entity instead, so the
   * first write creates the row and later writes overwrite it.
   */
  private val __upsertAdapterOfAlbumMatchEntity: EntityUpsertAdapter<AlbumMatchEntity> = EntityUpsertAdapter<AlbumMatchEntity>(object : EntityInsertAdapter<AlbumMatchEntity>() {
    // The order of the column list fixes the parameter positions that bind must use; adding a
    // column means changing this list, the placeholder count of 25 and every bind index below
    // together.
    protected override fun createQuery(): String =
        "INSERT INTO `album_match` (`albumId`,`matchStatus`,`provider`,`releaseMbid`,`releaseGroupMbid`,`title`,`artist`,`date`,`coverArtUrl`,`coverArtLocalPath`,`matchScore`,`matchedAtMs`,`lastAttemptMs`,`lastErrorCode`,`updatedAtMs`,`label`,`catalogNumber`,`country`,`releaseType`,`barcode`,`mediaFormat`,`discCount`,`credits`,`tracklist`,`detailsAtMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds entity fields to positions 1 through 25 in column-list order; albumId, matchStatus,
    // updatedAtMs and detailsAtMs are bound directly, and every other field goes through a null
    // check so a null property is stored as SQL NULL.
    protected override fun bind(statement: SQLiteStatement, entity: AlbumMatchEntity) {
      // albumId is bound with no null check, so it has to be non-null; it is also the value the
      // update statement matches on in its WHERE clause.
      statement.bindText(1, entity.albumId)
      // matchStatus is an Int widened to Long because SQLite integers are bound as 64-bit values;
      // both readers narrow it back with toInt, so values written from an Int round-trip
      // unchanged.
      statement.bindLong(2, entity.matchStatus.toLong())
      // Copying into a local lets Kotlin smart-cast it to non-null, and the null check and the
      // bind see the same value.
      val _tmpProvider: String? = entity.provider
      if (_tmpProvider == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpProvider)
      }
      val _tmpReleaseMbid: String? = entity.releaseMbid
      if (_tmpReleaseMbid == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpReleaseMbid)
      }
      val _tmpReleaseGroupMbid: String? = entity.releaseGroupMbid
      if (_tmpReleaseGroupMbid == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpReleaseGroupMbid)
      }
      val _tmpTitle: String? = entity.title
      if (_tmpTitle == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpTitle)
      }
      val _tmpArtist: String? = entity.artist
      if (_tmpArtist == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpArtist)
      }
      val _tmpDate: String? = entity.date
      if (_tmpDate == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpDate)
      }
      val _tmpCoverArtUrl: String? = entity.coverArtUrl
      if (_tmpCoverArtUrl == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpCoverArtUrl)
      }
      val _tmpCoverArtLocalPath: String? = entity.coverArtLocalPath
      if (_tmpCoverArtLocalPath == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpCoverArtLocalPath)
      }
      // matchScore is the only REAL column, so it is the one field bound with bindDouble and read
      // back with getDouble.
      val _tmpMatchScore: Double? = entity.matchScore
      if (_tmpMatchScore == null) {
        statement.bindNull(11)
      } else {
        statement.bindDouble(11, _tmpMatchScore)
      }
      val _tmpMatchedAtMs: Long? = entity.matchedAtMs
      if (_tmpMatchedAtMs == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpMatchedAtMs)
      }
      val _tmpLastAttemptMs: Long? = entity.lastAttemptMs
      if (_tmpLastAttemptMs == null) {
        statement.bindNull(13)
      } else {
        statement.bindLong(13, _tmpLastAttemptMs)
      }
      val _tmpLastErrorCode: String? = entity.lastErrorCode
      if (_tmpLastErrorCode == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpLastErrorCode)
      }
      // updatedAtMs is non-nullable and bound without a check; both readers also read it with
      // getLong and no isNull test.
      statement.bindLong(15, entity.updatedAtMs)
      val _tmpLabel: String? = entity.label
      if (_tmpLabel == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpLabel)
      }
      val _tmpCatalogNumber: String? = entity.catalogNumber
      if (_tmpCatalogNumber == null) {
        statement.bindNull(17)
      } else {
        statement.bindText(17, _tmpCatalogNumber)
      }
      val _tmpCountry: String? = entity.country
      if (_tmpCountry == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpCountry)
      }
      val _tmpReleaseType: String? = entity.releaseType
      if (_tmpReleaseType == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpReleaseType)
      }
      val _tmpBarcode: String? = entity.barcode
      if (_tmpBarcode == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpBarcode)
      }
      val _tmpMediaFormat: String? = entity.mediaFormat
      if (_tmpMediaFormat == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpMediaFormat)
      }
      // discCount is widened to Long for binding, as matchStatus is; on read it is narrowed again
      // with toInt after an isNull check.
      val _tmpDiscCount: Int? = entity.discCount
      if (_tmpDiscCount == null) {
        statement.bindNull(22)
      } else {
        statement.bindLong(22, _tmpDiscCount.toLong())
      }
      val _tmpCredits: String? = entity.credits
      if (_tmpCredits == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpCredits)
      }
      val _tmpTracklist: String? = entity.tracklist
      if (_tmpTracklist == null) {
        statement.bindNull(24)
      } else {
        statement.bindText(24, _tmpTracklist)
      }
      // detailsAtMs is always bound as a plain Long, so a row written here never holds NULL in it;
      // needingDetails selects on the exact value 0.
      statement.bindLong(25, entity.detailsAtMs)
    }
  }, object : EntityDeleteOrUpdateAdapter<AlbumMatchEntity>() {
    // Runs only after the insert conflicts: it rewrites all 25 columns of the row whose albumId
    // matches, including albumId itself, which gets the same value it is matched on.
    protected override fun createQuery(): String =
        "UPDATE `album_match` SET `albumId` = ?,`matchStatus` = ?,`provider` = ?,`releaseMbid` = ?,`releaseGroupMbid` = ?,`title` = ?,`artist` = ?,`date` = ?,`coverArtUrl` = ?,`coverArtLocalPath` = ?,`matchScore` = ?,`matchedAtMs` = ?,`lastAttemptMs` = ?,`lastErrorCode` = ?,`updatedAtMs` = ?,`label` = ?,`catalogNumber` = ?,`country` = ?,`releaseType` = ?,`barcode` = ?,`mediaFormat` = ?,`discCount` = ?,`credits` = ?,`tracklist` = ?,`detailsAtMs` = ? WHERE `albumId` = ?"

    // Positions 1 to 25 are bound exactly as in the insert binding, so the two must be edited
    // together; position 26 exists only for the WHERE clause.
    protected override fun bind(statement: SQLiteStatement, entity: AlbumMatchEntity) {
      statement.bindText(1, entity.albumId)
      statement.bindLong(2, entity.matchStatus.toLong())
      val _tmpProvider: String? = entity.provider
      if (_tmpProvider == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmpProvider)
      }
      val _tmpReleaseMbid: String? = entity.releaseMbid
      if (_tmpReleaseMbid == null) {
        statement.bindNull(4)
      } else {
        statement.bindText(4, _tmpReleaseMbid)
      }
      val _tmpReleaseGroupMbid: String? = entity.releaseGroupMbid
      if (_tmpReleaseGroupMbid == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpReleaseGroupMbid)
      }
      val _tmpTitle: String? = entity.title
      if (_tmpTitle == null) {
        statement.bindNull(6)
      } else {
        statement.bindText(6, _tmpTitle)
      }
      val _tmpArtist: String? = entity.artist
      if (_tmpArtist == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpArtist)
      }
      val _tmpDate: String? = entity.date
      if (_tmpDate == null) {
        statement.bindNull(8)
      } else {
        statement.bindText(8, _tmpDate)
      }
      val _tmpCoverArtUrl: String? = entity.coverArtUrl
      if (_tmpCoverArtUrl == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpCoverArtUrl)
      }
      val _tmpCoverArtLocalPath: String? = entity.coverArtLocalPath
      if (_tmpCoverArtLocalPath == null) {
        statement.bindNull(10)
      } else {
        statement.bindText(10, _tmpCoverArtLocalPath)
      }
      val _tmpMatchScore: Double? = entity.matchScore
      if (_tmpMatchScore == null) {
        statement.bindNull(11)
      } else {
        statement.bindDouble(11, _tmpMatchScore)
      }
      val _tmpMatchedAtMs: Long? = entity.matchedAtMs
      if (_tmpMatchedAtMs == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpMatchedAtMs)
      }
      val _tmpLastAttemptMs: Long? = entity.lastAttemptMs
      if (_tmpLastAttemptMs == null) {
        statement.bindNull(13)
      } else {
        statement.bindLong(13, _tmpLastAttemptMs)
      }
      val _tmpLastErrorCode: String? = entity.lastErrorCode
      if (_tmpLastErrorCode == null) {
        statement.bindNull(14)
      } else {
        statement.bindText(14, _tmpLastErrorCode)
      }
      statement.bindLong(15, entity.updatedAtMs)
      val _tmpLabel: String? = entity.label
      if (_tmpLabel == null) {
        statement.bindNull(16)
      } else {
        statement.bindText(16, _tmpLabel)
      }
      val _tmpCatalogNumber: String? = entity.catalogNumber
      if (_tmpCatalogNumber == null) {
        statement.bindNull(17)
      } else {
        statement.bindText(17, _tmpCatalogNumber)
      }
      val _tmpCountry: String? = entity.country
      if (_tmpCountry == null) {
        statement.bindNull(18)
      } else {
        statement.bindText(18, _tmpCountry)
      }
      val _tmpReleaseType: String? = entity.releaseType
      if (_tmpReleaseType == null) {
        statement.bindNull(19)
      } else {
        statement.bindText(19, _tmpReleaseType)
      }
      val _tmpBarcode: String? = entity.barcode
      if (_tmpBarcode == null) {
        statement.bindNull(20)
      } else {
        statement.bindText(20, _tmpBarcode)
      }
      val _tmpMediaFormat: String? = entity.mediaFormat
      if (_tmpMediaFormat == null) {
        statement.bindNull(21)
      } else {
        statement.bindText(21, _tmpMediaFormat)
      }
      val _tmpDiscCount: Int? = entity.discCount
      if (_tmpDiscCount == null) {
        statement.bindNull(22)
      } else {
        statement.bindLong(22, _tmpDiscCount.toLong())
      }
      val _tmpCredits: String? = entity.credits
      if (_tmpCredits == null) {
        statement.bindNull(23)
      } else {
        statement.bindText(23, _tmpCredits)
      }
      val _tmpTracklist: String? = entity.tracklist
      if (_tmpTracklist == null) {
        statement.bindNull(24)
      } else {
        statement.bindText(24, _tmpTracklist)
      }
      statement.bindLong(25, entity.detailsAtMs)
      // Without this 26th bind the WHERE parameter would stay unbound, which SQLite treats as
      // NULL, and the update would match no row.
      statement.bindText(26, entity.albumId)
    }
  })

  /**
   * Uses a writable connection (read-only false) inside a transaction (true), so the insert
   * attempt and any fallback update run on one connection as one unit.
   */
  override suspend fun upsert(entity: AlbumMatchEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __upsertAdapterOfAlbumMatchEntity.upsert(_connection, entity)
  }

  /**
   * Emits the row for albumId, or null when none exists, and emits again each time Room
   * invalidates album_match, for example after upsert or clear; the query runs inside the flow's
   * block, so nothing executes until the flow is collected.
   */
  override fun observe(albumId: String): Flow<AlbumMatchEntity?> {
    val _sql: String = "SELECT * FROM album_match WHERE albumId = ?"
    // The table array names what Room watches for this flow; a query reading another table would
    // also need that table listed, or changes there would not cause a new emission.
    return createFlow(__db, false, arrayOf("album_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are numbered from 1; this query has a single placeholder.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, albumId)
        // Indices are looked up by column name, not position, so SELECT * may return columns in
        // any order; a missing column throws instead of silently reading the wrong field.
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
        val _columnIndexOfMatchStatus: Int = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        val _columnIndexOfReleaseMbid: Int = getColumnIndexOrThrow(_stmt, "releaseMbid")
        val _columnIndexOfReleaseGroupMbid: Int = getColumnIndexOrThrow(_stmt, "releaseGroupMbid")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCoverArtUrl: Int = getColumnIndexOrThrow(_stmt, "coverArtUrl")
        val _columnIndexOfCoverArtLocalPath: Int = getColumnIndexOrThrow(_stmt, "coverArtLocalPath")
        val _columnIndexOfMatchScore: Int = getColumnIndexOrThrow(_stmt, "matchScore")
        val _columnIndexOfMatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "matchedAtMs")
        val _columnIndexOfLastAttemptMs: Int = getColumnIndexOrThrow(_stmt, "lastAttemptMs")
        val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCatalogNumber: Int = getColumnIndexOrThrow(_stmt, "catalogNumber")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfReleaseType: Int = getColumnIndexOrThrow(_stmt, "releaseType")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfMediaFormat: Int = getColumnIndexOrThrow(_stmt, "mediaFormat")
        val _columnIndexOfDiscCount: Int = getColumnIndexOrThrow(_stmt, "discCount")
        val _columnIndexOfCredits: Int = getColumnIndexOrThrow(_stmt, "credits")
        val _columnIndexOfTracklist: Int = getColumnIndexOrThrow(_stmt, "tracklist")
        val _columnIndexOfDetailsAtMs: Int = getColumnIndexOrThrow(_stmt, "detailsAtMs")
        // Declared without a value and assigned on exactly one branch, so the compiler guarantees
        // _result is set before it is returned.
        val _result: AlbumMatchEntity?
        if (_stmt.step()) {
          // Nullable columns are checked with isNull before reading so SQL NULL becomes Kotlin
          // null; columns the entity declares non-null are read directly.
          _result = AlbumMatchEntity(
            albumId = _stmt.getText(_columnIndexOfAlbumId),
            matchStatus = _stmt.getLong(_columnIndexOfMatchStatus).toInt(),
            provider = if (_stmt.isNull(_columnIndexOfProvider)) null else _stmt.getText(_columnIndexOfProvider),
            releaseMbid = if (_stmt.isNull(_columnIndexOfReleaseMbid)) null else _stmt.getText(_columnIndexOfReleaseMbid),
            releaseGroupMbid = if (_stmt.isNull(_columnIndexOfReleaseGroupMbid)) null else _stmt.getText(_columnIndexOfReleaseGroupMbid),
            title = if (_stmt.isNull(_columnIndexOfTitle)) null else _stmt.getText(_columnIndexOfTitle),
            artist = if (_stmt.isNull(_columnIndexOfArtist)) null else _stmt.getText(_columnIndexOfArtist),
            date = if (_stmt.isNull(_columnIndexOfDate)) null else _stmt.getText(_columnIndexOfDate),
            coverArtUrl = if (_stmt.isNull(_columnIndexOfCoverArtUrl)) null else _stmt.getText(_columnIndexOfCoverArtUrl),
            coverArtLocalPath = if (_stmt.isNull(_columnIndexOfCoverArtLocalPath)) null else _stmt.getText(_columnIndexOfCoverArtLocalPath),
            matchScore = if (_stmt.isNull(_columnIndexOfMatchScore)) null else _stmt.getDouble(_columnIndexOfMatchScore),
            matchedAtMs = if (_stmt.isNull(_columnIndexOfMatchedAtMs)) null else _stmt.getLong(_columnIndexOfMatchedAtMs),
            lastAttemptMs = if (_stmt.isNull(_columnIndexOfLastAttemptMs)) null else _stmt.getLong(_columnIndexOfLastAttemptMs),
            lastErrorCode = if (_stmt.isNull(_columnIndexOfLastErrorCode)) null else _stmt.getText(_columnIndexOfLastErrorCode),
            updatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs),
            label = if (_stmt.isNull(_columnIndexOfLabel)) null else _stmt.getText(_columnIndexOfLabel),
            catalogNumber = if (_stmt.isNull(_columnIndexOfCatalogNumber)) null else _stmt.getText(_columnIndexOfCatalogNumber),
            country = if (_stmt.isNull(_columnIndexOfCountry)) null else _stmt.getText(_columnIndexOfCountry),
            releaseType = if (_stmt.isNull(_columnIndexOfReleaseType)) null else _stmt.getText(_columnIndexOfReleaseType),
            barcode = if (_stmt.isNull(_columnIndexOfBarcode)) null else _stmt.getText(_columnIndexOfBarcode),
            mediaFormat = if (_stmt.isNull(_columnIndexOfMediaFormat)) null else _stmt.getText(_columnIndexOfMediaFormat),
            discCount = if (_stmt.isNull(_columnIndexOfDiscCount)) null else _stmt.getLong(_columnIndexOfDiscCount).toInt(),
            credits = if (_stmt.isNull(_columnIndexOfCredits)) null else _stmt.getText(_columnIndexOfCredits),
            tracklist = if (_stmt.isNull(_columnIndexOfTracklist)) null else _stmt.getText(_columnIndexOfTracklist),
            detailsAtMs = _stmt.getLong(_columnIndexOfDetailsAtMs),
          )
        } else {
          // With no matching row the flow emits null rather than nothing, so after clear a
          // collector receives null.
          _result = null
        }
        // return@createFlow leaves only the lambda and hands the value to the flow; the finally
        // block still runs before it does.
        return@createFlow _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  /**
   * One-shot form of observe: same query, a read-only connection (true), no transaction (false),
   * and null when albumId has no row.
   */
  override suspend fun get(albumId: String): AlbumMatchEntity? {
    val _sql: String = "SELECT * FROM album_match WHERE albumId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, albumId)
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
        val _columnIndexOfMatchStatus: Int = getColumnIndexOrThrow(_stmt, "matchStatus")
        val _columnIndexOfProvider: Int = getColumnIndexOrThrow(_stmt, "provider")
        val _columnIndexOfReleaseMbid: Int = getColumnIndexOrThrow(_stmt, "releaseMbid")
        val _columnIndexOfReleaseGroupMbid: Int = getColumnIndexOrThrow(_stmt, "releaseGroupMbid")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfArtist: Int = getColumnIndexOrThrow(_stmt, "artist")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfCoverArtUrl: Int = getColumnIndexOrThrow(_stmt, "coverArtUrl")
        val _columnIndexOfCoverArtLocalPath: Int = getColumnIndexOrThrow(_stmt, "coverArtLocalPath")
        val _columnIndexOfMatchScore: Int = getColumnIndexOrThrow(_stmt, "matchScore")
        val _columnIndexOfMatchedAtMs: Int = getColumnIndexOrThrow(_stmt, "matchedAtMs")
        val _columnIndexOfLastAttemptMs: Int = getColumnIndexOrThrow(_stmt, "lastAttemptMs")
        val _columnIndexOfLastErrorCode: Int = getColumnIndexOrThrow(_stmt, "lastErrorCode")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfCatalogNumber: Int = getColumnIndexOrThrow(_stmt, "catalogNumber")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfReleaseType: Int = getColumnIndexOrThrow(_stmt, "releaseType")
        val _columnIndexOfBarcode: Int = getColumnIndexOrThrow(_stmt, "barcode")
        val _columnIndexOfMediaFormat: Int = getColumnIndexOrThrow(_stmt, "mediaFormat")
        val _columnIndexOfDiscCount: Int = getColumnIndexOrThrow(_stmt, "discCount")
        val _columnIndexOfCredits: Int = getColumnIndexOrThrow(_stmt, "credits")
        val _columnIndexOfTracklist: Int = getColumnIndexOrThrow(_stmt, "tracklist")
        val _columnIndexOfDetailsAtMs: Int = getColumnIndexOrThrow(_stmt, "detailsAtMs")
        // Uses the same row mapping as observe, so a change to the entity's columns has to be made
        // in both places.
        val _result: AlbumMatchEntity?
        if (_stmt.step()) {
          _result = AlbumMatchEntity(
            albumId = _stmt.getText(_columnIndexOfAlbumId),
            matchStatus = _stmt.getLong(_columnIndexOfMatchStatus).toInt(),
            provider = if (_stmt.isNull(_columnIndexOfProvider)) null else _stmt.getText(_columnIndexOfProvider),
            releaseMbid = if (_stmt.isNull(_columnIndexOfReleaseMbid)) null else _stmt.getText(_columnIndexOfReleaseMbid),
            releaseGroupMbid = if (_stmt.isNull(_columnIndexOfReleaseGroupMbid)) null else _stmt.getText(_columnIndexOfReleaseGroupMbid),
            title = if (_stmt.isNull(_columnIndexOfTitle)) null else _stmt.getText(_columnIndexOfTitle),
            artist = if (_stmt.isNull(_columnIndexOfArtist)) null else _stmt.getText(_columnIndexOfArtist),
            date = if (_stmt.isNull(_columnIndexOfDate)) null else _stmt.getText(_columnIndexOfDate),
            coverArtUrl = if (_stmt.isNull(_columnIndexOfCoverArtUrl)) null else _stmt.getText(_columnIndexOfCoverArtUrl),
            coverArtLocalPath = if (_stmt.isNull(_columnIndexOfCoverArtLocalPath)) null else _stmt.getText(_columnIndexOfCoverArtLocalPath),
            matchScore = if (_stmt.isNull(_columnIndexOfMatchScore)) null else _stmt.getDouble(_columnIndexOfMatchScore),
            matchedAtMs = if (_stmt.isNull(_columnIndexOfMatchedAtMs)) null else _stmt.getLong(_columnIndexOfMatchedAtMs),
            lastAttemptMs = if (_stmt.isNull(_columnIndexOfLastAttemptMs)) null else _stmt.getLong(_columnIndexOfLastAttemptMs),
            lastErrorCode = if (_stmt.isNull(_columnIndexOfLastErrorCode)) null else _stmt.getText(_columnIndexOfLastErrorCode),
            updatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs),
            label = if (_stmt.isNull(_columnIndexOfLabel)) null else _stmt.getText(_columnIndexOfLabel),
            catalogNumber = if (_stmt.isNull(_columnIndexOfCatalogNumber)) null else _stmt.getText(_columnIndexOfCatalogNumber),
            country = if (_stmt.isNull(_columnIndexOfCountry)) null else _stmt.getText(_columnIndexOfCountry),
            releaseType = if (_stmt.isNull(_columnIndexOfReleaseType)) null else _stmt.getText(_columnIndexOfReleaseType),
            barcode = if (_stmt.isNull(_columnIndexOfBarcode)) null else _stmt.getText(_columnIndexOfBarcode),
            mediaFormat = if (_stmt.isNull(_columnIndexOfMediaFormat)) null else _stmt.getText(_columnIndexOfMediaFormat),
            discCount = if (_stmt.isNull(_columnIndexOfDiscCount)) null else _stmt.getLong(_columnIndexOfDiscCount).toInt(),
            credits = if (_stmt.isNull(_columnIndexOfCredits)) null else _stmt.getText(_columnIndexOfCredits),
            tracklist = if (_stmt.isNull(_columnIndexOfTracklist)) null else _stmt.getText(_columnIndexOfTracklist),
            detailsAtMs = _stmt.getLong(_columnIndexOfDetailsAtMs),
          )
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns which of the given ids already have a row; the SQL text is built before taking a
   * connection because its placeholder count depends on the list size.
   */
  override suspend fun existingIds(albumIds: List<String>): List<String> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT albumId FROM album_match WHERE albumId IN (")
    val _inputSize: Int = albumIds.size
    // appendPlaceholders writes one comma-separated ? per element, so for three ids the query ends
    // in IN (?,?,?) and the loop below binds exactly _inputSize values.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Ids are bound in list order from position 1; each row is tested once against the IN
        // list, so a duplicate id in the input does not duplicate rows in the output.
        for (_item: String in albumIds) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        // The query has no ORDER BY, so results follow SQLite's scan order rather than the input
        // order, and ids with no row are simply absent.
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: String
          // Column 0 is the only selected column, albumId, read as text.
          _item_1 = _stmt.getText(0)
          _result.add(_item_1)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists albums whose matchStatus is 2 or 4 and whose last attempt is older than the given
   * cutoff.
   */
  override suspend fun toRetry(attemptedBeforeMs: Long): List<String> {
    // COALESCE turns a NULL lastAttemptMs into 0, so a never-attempted row qualifies whenever the
    // cutoff is positive: with attemptedBeforeMs = 1000, a NULL row (0 < 1000) and a row at 999
    // are returned, while rows at 1000 or 1500 are not, since the comparison is strict.
    val _sql: String =
        "SELECT albumId FROM album_match WHERE matchStatus IN (2, 4) AND COALESCE(lastAttemptMs, 0) < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, attemptedBeforeMs)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists albums with matchStatus 1 or 3 that have a releaseMbid and whose detailsAtMs is exactly
   * 0; the query has no parameters, so nothing is bound before stepping.
   */
  override suspend fun needingDetails(): List<String> {
    // Since upsert always writes detailsAtMs, a row drops out of this list once it is upserted
    // with any non-zero detailsAtMs, a null releaseMbid or a status other than 1 or 3.
    val _sql: String =
        "SELECT albumId FROM album_match WHERE matchStatus IN (1, 3) AND releaseMbid IS NOT NULL AND detailsAtMs = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the row for albumId on a writable connection inside a transaction; if no row matches,
   * nothing changes and no error is raised, and the table change makes observe emit null.
   */
  override suspend fun clear(albumId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM album_match WHERE albumId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, albumId)
      // One step executes the DELETE; it yields no rows, so the result of step is not used.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converters this DAO needs; the list is empty because every column is bound
   * and read directly as text, integer or real.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
