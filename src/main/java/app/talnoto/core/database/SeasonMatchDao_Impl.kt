/*
 * Runs the season_match queries on a RoomDatabase through prepared SQLite statements. Writes go
 * through an upsert adapter built once in init. It pairs an INSERT and an UPDATE that bind the
 * same nine columns in the same order, and the UPDATE then binds the key pair again for its WHERE
 * clause. Each read prepares its SQL, binds arguments by 1-based index, looks up column indexes by
 * name, maps rows into SeasonMatchEntity and closes the statement in a finally block. observe
 * returns a Flow that re-queries when season_match changes, while get, upsert and clear each run
 * once as suspending calls.
 */
package app.talnoto.core.database

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class SeasonMatchDao_Impl(
  __db: RoomDatabase,
) : SeasonMatchDao {
  /**
   * The database on which every statement in this class is prepared and run.
   */
  private val __db: RoomDatabase

  /**
   * Holds the insert and update statements together so that upsert can write a row whether or not
   * it already exists.
   */
  private val __upsertAdapterOfSeasonMatchEntity: EntityUpsertAdapter<SeasonMatchEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfSeasonMatchEntity = EntityUpsertAdapter<SeasonMatchEntity>(object : EntityInsertAdapter<SeasonMatchEntity>() {
      // The order of this column list fixes the bind indexes 1 to 9 used below; reordering one
      // without the other would store values in the wrong columns.
      protected override fun createQuery(): String = "INSERT INTO `season_match` (`seriesKey`,`season`,`name`,`overview`,`airDate`,`episodeCount`,`posterPath`,`posterLocalPath`,`updatedAtMs`) VALUES (?,?,?,?,?,?,?,?,?)"

      // Non-null fields are bound directly. Nullable ones are checked first and bound as SQL NULL
      // when absent, and integers are widened to Long for SQLite.
      protected override fun bind(statement: SQLiteStatement, entity: SeasonMatchEntity) {
        statement.bindText(1, entity.seriesKey)
        statement.bindLong(2, entity.season.toLong())
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpName)
        }
        val _tmpOverview: String? = entity.overview
        if (_tmpOverview == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpOverview)
        }
        val _tmpAirDate: String? = entity.airDate
        if (_tmpAirDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAirDate)
        }
        val _tmpEpisodeCount: Int? = entity.episodeCount
        if (_tmpEpisodeCount == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpEpisodeCount.toLong())
        }
        val _tmpPosterPath: String? = entity.posterPath
        if (_tmpPosterPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPosterPath)
        }
        val _tmpPosterLocalPath: String? = entity.posterLocalPath
        if (_tmpPosterLocalPath == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPosterLocalPath)
        }
        // updatedAtMs is non-null, so it is always bound at index 9.
        statement.bindLong(9, entity.updatedAtMs)
      }
    }
    , object : EntityDeleteOrUpdateAdapter<SeasonMatchEntity>() {
      // Every column is rewritten, and the row is chosen by the (seriesKey, season) pair, which
      // makes that pair the identity of a season row.
      protected override fun createQuery(): String = "UPDATE `season_match` SET `seriesKey` = ?,`season` = ?,`name` = ?,`overview` = ?,`airDate` = ?,`episodeCount` = ?,`posterPath` = ?,`posterLocalPath` = ?,`updatedAtMs` = ? WHERE `seriesKey` = ? AND `season` = ?"

      // Indexes 1 to 9 follow the same order as the insert; only indexes 10 and 11 differ.
      protected override fun bind(statement: SQLiteStatement, entity: SeasonMatchEntity) {
        statement.bindText(1, entity.seriesKey)
        statement.bindLong(2, entity.season.toLong())
        val _tmpName: String? = entity.name
        if (_tmpName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpName)
        }
        val _tmpOverview: String? = entity.overview
        if (_tmpOverview == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpOverview)
        }
        val _tmpAirDate: String? = entity.airDate
        if (_tmpAirDate == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpAirDate)
        }
        val _tmpEpisodeCount: Int? = entity.episodeCount
        if (_tmpEpisodeCount == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpEpisodeCount.toLong())
        }
        val _tmpPosterPath: String? = entity.posterPath
        if (_tmpPosterPath == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpPosterPath)
        }
        val _tmpPosterLocalPath: String? = entity.posterLocalPath
        if (_tmpPosterLocalPath == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpPosterLocalPath)
        }
        statement.bindLong(9, entity.updatedAtMs)
        // These feed the WHERE clause with the same key values as indexes 1 and 2, so the key
        // columns are set to the values they already match.
        statement.bindText(10, entity.seriesKey)
        statement.bindLong(11, entity.season.toLong())
      }
    }
    )
  }

  /**
   * Runs as a writable transaction; the adapter inserts first and updates the existing row when
   * the insert conflicts on the key.
   */
  public override suspend fun upsert(entity: SeasonMatchEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSeasonMatchEntity.upsert(_connection, entity)
  }

  /**
   * Emits the series' seasons in ascending season order; the list is empty when the series has
   * none.
   */
  public override fun observe(seriesKey: String): Flow<List<SeasonMatchEntity>> {
    val _sql: String = "SELECT * FROM season_match WHERE seriesKey = ? ORDER BY season"
    // Registering season_match makes the flow run the query again each time that table changes;
    // false means the query does not run inside a transaction.
    return createFlow(__db, false, arrayOf("season_match")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seriesKey)
        // Column indexes are resolved by name once, before the loop, and throw if a column is
        // missing from the result.
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "seriesKey")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfAirDate: Int = getColumnIndexOrThrow(_stmt, "airDate")
        val _columnIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_stmt, "episodeCount")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfPosterLocalPath: Int = getColumnIndexOrThrow(_stmt, "posterLocalPath")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: MutableList<SeasonMatchEntity> = mutableListOf()
        // Each step moves to the next row; when step returns false the result is complete.
        while (_stmt.step()) {
          val _item: SeasonMatchEntity
          val _tmpSeriesKey: String
          _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
          val _tmpSeason: Int
          // SQLite returns integers as Long, so the season is narrowed back to Int.
          _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpAirDate: String?
          if (_stmt.isNull(_columnIndexOfAirDate)) {
            _tmpAirDate = null
          } else {
            _tmpAirDate = _stmt.getText(_columnIndexOfAirDate)
          }
          val _tmpEpisodeCount: Int?
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null
          } else {
            _tmpEpisodeCount = _stmt.getLong(_columnIndexOfEpisodeCount).toInt()
          }
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpPosterLocalPath: String?
          if (_stmt.isNull(_columnIndexOfPosterLocalPath)) {
            _tmpPosterLocalPath = null
          } else {
            _tmpPosterLocalPath = _stmt.getText(_columnIndexOfPosterLocalPath)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          // The arguments are positional and must follow the constructor's parameter order.
          _item = SeasonMatchEntity(_tmpSeriesKey,_tmpSeason,_tmpName,_tmpOverview,_tmpAirDate,_tmpEpisodeCount,_tmpPosterPath,_tmpPosterLocalPath,_tmpUpdatedAtMs)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when reading a row throws.
        _stmt.close()
      }
    }
  }

  /**
   * Read-only and outside a transaction; returns the matching season, or null when there is none.
   */
  public override suspend fun get(seriesKey: String, season: Int): SeasonMatchEntity? {
    val _sql: String = "SELECT * FROM season_match WHERE seriesKey = ? AND season = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seriesKey)
        // The season is bound at index 2, after the series key at index 1.
        _argIndex = 2
        _stmt.bindLong(_argIndex, season.toLong())
        val _columnIndexOfSeriesKey: Int = getColumnIndexOrThrow(_stmt, "seriesKey")
        val _columnIndexOfSeason: Int = getColumnIndexOrThrow(_stmt, "season")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOverview: Int = getColumnIndexOrThrow(_stmt, "overview")
        val _columnIndexOfAirDate: Int = getColumnIndexOrThrow(_stmt, "airDate")
        val _columnIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_stmt, "episodeCount")
        val _columnIndexOfPosterPath: Int = getColumnIndexOrThrow(_stmt, "posterPath")
        val _columnIndexOfPosterLocalPath: Int = getColumnIndexOrThrow(_stmt, "posterLocalPath")
        val _columnIndexOfUpdatedAtMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtMs")
        val _result: SeasonMatchEntity?
        if (_stmt.step()) {
          val _tmpSeriesKey: String
          _tmpSeriesKey = _stmt.getText(_columnIndexOfSeriesKey)
          val _tmpSeason: Int
          _tmpSeason = _stmt.getLong(_columnIndexOfSeason).toInt()
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpOverview: String?
          if (_stmt.isNull(_columnIndexOfOverview)) {
            _tmpOverview = null
          } else {
            _tmpOverview = _stmt.getText(_columnIndexOfOverview)
          }
          val _tmpAirDate: String?
          if (_stmt.isNull(_columnIndexOfAirDate)) {
            _tmpAirDate = null
          } else {
            _tmpAirDate = _stmt.getText(_columnIndexOfAirDate)
          }
          val _tmpEpisodeCount: Int?
          if (_stmt.isNull(_columnIndexOfEpisodeCount)) {
            _tmpEpisodeCount = null
          } else {
            _tmpEpisodeCount = _stmt.getLong(_columnIndexOfEpisodeCount).toInt()
          }
          val _tmpPosterPath: String?
          if (_stmt.isNull(_columnIndexOfPosterPath)) {
            _tmpPosterPath = null
          } else {
            _tmpPosterPath = _stmt.getText(_columnIndexOfPosterPath)
          }
          val _tmpPosterLocalPath: String?
          if (_stmt.isNull(_columnIndexOfPosterLocalPath)) {
            _tmpPosterLocalPath = null
          } else {
            _tmpPosterLocalPath = _stmt.getText(_columnIndexOfPosterLocalPath)
          }
          val _tmpUpdatedAtMs: Long
          _tmpUpdatedAtMs = _stmt.getLong(_columnIndexOfUpdatedAtMs)
          _result = SeasonMatchEntity(_tmpSeriesKey,_tmpSeason,_tmpName,_tmpOverview,_tmpAirDate,_tmpEpisodeCount,_tmpPosterPath,_tmpPosterLocalPath,_tmpUpdatedAtMs)
        } else {
          // No row for this series and season yields null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every season row of the series in a writable transaction; a key with no rows deletes
   * nothing and does not fail.
   */
  public override suspend fun clear(seriesKey: String) {
    val _sql: String = "DELETE FROM season_match WHERE seriesKey = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, seriesKey)
        // A single step runs the DELETE; the number of affected rows is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps to text or integer, so no type converters are
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
