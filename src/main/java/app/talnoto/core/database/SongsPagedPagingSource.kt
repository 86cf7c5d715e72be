package app.talnoto.core.database

import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.paging.LimitOffsetPagingSource
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

/**
 * Pages TrackRow values of a TRACK_SELECT query through Room's LIMIT/OFFSET paging; the song
 * orderings differ only in the query. Writes to the tables passed in invalidate this source.
 */
abstract class SongsPagedPagingSource(
    sourceQuery: RoomRawQuery,
    db: RoomDatabase,
    vararg tables: String,
) : LimitOffsetPagingSource<TrackRow>(sourceQuery, db, *tables) {
    protected override suspend fun convertRows(limitOffsetQuery: RoomRawQuery, itemCount: Int): List<TrackRow> =
        performSuspending(db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(limitOffsetQuery.sql)
            limitOffsetQuery.getBindingFunction().invoke(_stmt)
            try {
                readTrackRows(_stmt)
            } finally {
                _stmt.close()
            }
        }
}

/** Reads every row of a TRACK_SELECT (or TRACK_COLS) statement, columns by position. */
internal fun readTrackRows(_stmt: SQLiteStatement): List<TrackRow> {
    fun text(i: Int): String? = if (_stmt.isNull(i)) null else _stmt.getText(i)
    fun long(i: Int): Long? = if (_stmt.isNull(i)) null else _stmt.getLong(i)
    val _result: MutableList<TrackRow> = mutableListOf()
    while (_stmt.step()) _result += TrackRow(
        _stmt.getLong(0), _stmt.getText(1), _stmt.getLong(2), _stmt.getText(3), _stmt.getLong(4), _stmt.getText(5),
        _stmt.getLong(6).toInt(), _stmt.getLong(7).toInt(), _stmt.getLong(8), long(9)?.toInt(), text(10), text(11),
        text(12), long(13), _stmt.getLong(14), _stmt.getText(15), text(16), long(17)?.toInt(), long(18)?.toInt(),
        long(19)?.toInt(), long(20)?.toInt(), _stmt.getLong(21).toInt(), _stmt.getLong(22) != 0L,
        _stmt.getLong(23).toInt(), _stmt.getLong(24).toInt(), long(25), text(26), text(27), text(28), text(29), text(30),
    )
    return _result
}
