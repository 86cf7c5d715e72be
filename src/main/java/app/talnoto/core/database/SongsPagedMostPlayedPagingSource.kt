/*
 * Reads one page of a LIMIT/OFFSET query into TrackRow values for a Paging list. The base
 * LimitOffsetPagingSource adds the limit and offset to sourceQuery and hands the result to
 * convertRows. convertRows borrows a read-only connection from the DAO's database, walks the
 * result rows and builds one TrackRow per row from 31 positional columns. Whatever ordering the
 * list shows is set by the query passed in, not by code here. Each call prepares and closes its
 * own statement, so no statement is shared between loads.
 */
package app.talnoto.core.database

import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * The vararg tables are spread into the base constructor, which uses them to notice writes and
 * invalidate this source; the DAO implementation is held only so convertRows can reach its __db.
 */
class SongsPagedMostPlayedPagingSource(
    sourceQuery: RoomRawQuery,
    private val _connection: LibraryDao_Impl,
    db: RoomDatabase,
    vararg tables: String
) : LimitOffsetPagingSource<TrackRow>(sourceQuery, db, *tables) {
    /**
     * The isReadOnly flag passed to performSuspending is true and inTransaction is false. The
     * lambda parameter reuses the name _connection, so the body works on the SQL connection rather
     * than on the DAO.
     */
    override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<TrackRow> = performSuspending(_connection.__db, true, false) { _connection ->
        val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
        // The statement has no argument values until bindingFunction runs, so this call has to
        // come before stepping.
        limitOffsetQuery.bindingFunction(_stmt)
        try {
            val _result: MutableList<TrackRow> = mutableListOf()
            // The loop runs once per result row. A page with no rows skips the body and returns an
            // empty list.
            while (_stmt.step()) {
                val _tmpId: Long
                // Every getter uses a hard-coded column position from 0 to 30, which ties this
                // code to the column order of the query's SELECT list.
                _tmpId = _stmt.getLong(0)
                val _tmpPath: String
                _tmpPath = _stmt.getText(1)
                val _tmpDateAdded: Long
                _tmpDateAdded = _stmt.getLong(2)
                val _tmpTitle: String
                _tmpTitle = _stmt.getText(3)
                val _tmpAlbumId: Long
                _tmpAlbumId = _stmt.getLong(4)
                val _tmpArtist: String
                _tmpArtist = _stmt.getText(5)
                val _tmpDurationMs: Int
                // Durations and file sizes are narrowed from Long with toInt(), so anything above
                // 2_147_483_647 wraps to a negative number.
                _tmpDurationMs = _stmt.getLong(6).toInt()
                val _tmpFileSize: Int
                _tmpFileSize = _stmt.getLong(7).toInt()
                val _tmpDateModified: Long
                _tmpDateModified = _stmt.getLong(8)
                // For optional columns such as this one, an isNull test picks between null and the
                // stored value, so a missing track number stays null instead of becoming 0.
                val _tmpTrackNumber: Int?
                if (_stmt.isNull(9)) {
                    _tmpTrackNumber = null
                } else {
                    _tmpTrackNumber = _stmt.getLong(9).toInt()
                }
                val _tmpGenre: String?
                if (_stmt.isNull(10)) {
                    _tmpGenre = null
                } else {
                    _tmpGenre = _stmt.getText(10)
                }
                val _tmpAlbumName: String?
                if (_stmt.isNull(11)) {
                    _tmpAlbumName = null
                } else {
                    _tmpAlbumName = _stmt.getText(11)
                }
                val _tmpAlbumArtist: String?
                _tmpAlbumArtist = if (_stmt.isNull(12)) null else _stmt.getText(12)
                val _tmpTrackVersion: Long?
                _tmpTrackVersion = if (_stmt.isNull(13)) null else _stmt.getLong(13)
                // Indices 14 and 15 are read directly, with no isNull guard, so the query must not
                // return NULL in those columns.
                val _tmpTrackRevision: Long
                _tmpTrackRevision = _stmt.getLong(14)
                val _tmpLnkPath: String
                _tmpLnkPath = _stmt.getText(15)
                val _tmpLocation: String?
                _tmpLocation = if (_stmt.isNull(16)) null else _stmt.getText(16)
                val _tmpRating: Int?
                if (_stmt.isNull(17)) {
                    _tmpRating = null
                } else {
                    _tmpRating = _stmt.getLong(17).toInt()
                }
                val _tmpFirstPlayedDate: Int?
                if (_stmt.isNull(18)) {
                    _tmpFirstPlayedDate = null
                } else {
                    _tmpFirstPlayedDate = _stmt.getLong(18).toInt()
                }
                val _tmpDate: Int?
                if (_stmt.isNull(19)) {
                    _tmpDate = null
                } else {
                    _tmpDate = _stmt.getLong(19).toInt()
                }
                val _tmpCommentField2: Int?
                if (_stmt.isNull(20)) {
                    _tmpCommentField2 = null
                } else {
                    _tmpCommentField2 = _stmt.getLong(20).toInt()
                }
                val _tmpSkipCount: Int
                _tmpSkipCount = _stmt.getLong(21).toInt()
                val _tmpSkipWhenShuffle: Boolean
                // The flag is the narrowed integer compared with 0, so 1 and -1 both yield true.
                _tmpSkipWhenShuffle = _stmt.getLong(22).toInt() != 0
                val _tmpPlayCount: Int
                _tmpPlayCount = _stmt.getLong(23).toInt()
                val _tmpPlayCount2: Int
                _tmpPlayCount2 = _stmt.getLong(24).toInt()
                val _tmpDateLastPlayed: Long?
                _tmpDateLastPlayed = if (_stmt.isNull(25)) null else _stmt.getLong(25)
                val _tmpReleaseTime: String?
                _tmpReleaseTime = if (_stmt.isNull(26)) null else _stmt.getText(26)
                val _tmpFolderName: String?
                _tmpFolderName = if (_stmt.isNull(27)) null else _stmt.getText(27)
                val _tmpMediaType: String?
                _tmpMediaType = if (_stmt.isNull(28)) null else _stmt.getText(28)
                val _tmpRemoteFilename: String?
                _tmpRemoteFilename = if (_stmt.isNull(29)) null else _stmt.getText(29)
                val _tmpTrackGain: String?
                _tmpTrackGain = if (_stmt.isNull(30)) null else _stmt.getText(30)
                // Named arguments map each temporary to its TrackRow field, so renaming a local
                // cannot move a value into the wrong parameter.
                _result.add(
                    TrackRow(
                        id = _tmpId,
                        path = _tmpPath,
                        dateAdded = _tmpDateAdded,
                        title = _tmpTitle,
                        albumId = _tmpAlbumId,
                        artist = _tmpArtist,
                        durationMs = _tmpDurationMs,
                        fileSize = _tmpFileSize,
                        dateModified = _tmpDateModified,
                        trackNumber = _tmpTrackNumber,
                        genre = _tmpGenre,
                        albumName = _tmpAlbumName,
                        albumArtist = _tmpAlbumArtist,
                        trackVersion = _tmpTrackVersion,
                        trackRevision = _tmpTrackRevision,
                        lnkPath = _tmpLnkPath,
                        location = _tmpLocation,
                        rating = _tmpRating,
                        firstPlayedDate = _tmpFirstPlayedDate,
                        date = _tmpDate,
                        commentField2 = _tmpCommentField2,
                        skipCount = _tmpSkipCount,
                        skipWhenShuffle = _tmpSkipWhenShuffle,
                        playCount = _tmpPlayCount,
                        playCount2 = _tmpPlayCount2,
                        dateLastPlayed = _tmpDateLastPlayed,
                        releaseTime = _tmpReleaseTime,
                        folderName = _tmpFolderName,
                        mediaType = _tmpMediaType,
                        remoteFilename = _tmpRemoteFilename,
                        trackGain = _tmpTrackGain
                    )
                )
            }
            _result
        } finally {
            // Closing in finally releases the statement whether the loop finishes or a read fails
            // partway through.
            _stmt.close()
        }
    }
}
