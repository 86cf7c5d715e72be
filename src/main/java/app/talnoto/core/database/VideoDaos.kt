/*
 * Provides Room queries over the video table, joined with per-video user state in video_user_data
 * and metadata matches in video_match or series_match, for library shelves, series pages, search
 * and media sync. Shared SQL fragments build each select: VIDEO_COLS plus VIDEO_FROM yield one
 * VideoRow per video, and SERIES_SELECT groups episodes by seriesKey. Browse, series and search
 * queries drop rows whose missingSince is set. Sync methods read every row, insert or update
 * entities, record probe results and mark vanished rows missing. Flow-returning queries re-emit
 * when their tables change.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

// Series overview row: season/episode/watched counts, an art URI and the series metadata match.
private const val SERIES_SELECT = """
    SELECT v.seriesKey AS seriesKey, MAX(v.seriesTitle) AS title, COUNT(DISTINCT COALESCE(v.season, 0)) AS seasonCount,
           COUNT(v.id) AS episodeCount, COALESCE(SUM(CASE WHEN u.watched = 1 THEN 1 ELSE 0 END), 0) AS watchedCount,
           MAX(v.dateAddedMs) AS lastAddedMs,
           (SELECT v2.uri FROM video v2 WHERE v2.seriesKey = v.seriesKey AND v2.kind = 1 AND v2.missingSince IS NULL
            ORDER BY COALESCE(v2.season, 0), COALESCE(v2.episode, 0), v2.id LIMIT 1) AS artUri,
           MAX(sm.matchStatus) AS matchStatus, MAX(sm.title) AS matchTitle, MAX(sm.originalTitle) AS matchOriginalTitle,
           MAX(sm.overview) AS matchOverview, MAX(sm.firstAirYear) AS matchYear, MAX(sm.genres) AS matchGenres,
           MAX(sm.posterLocalPath) AS matchPosterLocalPath, MAX(sm.backdropLocalPath) AS matchBackdropLocalPath,
           MAX(sm.firstAirDate) AS matchFirstAirDate, MAX(sm.voteAverage) AS matchVoteAverage, MAX(sm.voteCount) AS matchVoteCount,
           MAX(sm.seriesStatus) AS matchStatusText
    FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN series_match sm ON sm.seriesKey = v.seriesKey
    WHERE v.kind = 1 AND v.seriesKey IS NOT NULL AND v.missingSince IS NULL
"""

/**
 * Room maps results by column name, so each alias must match a VideoRow property. COALESCE turns a
 * missing user row into 0 for resume, watched, play count and favorite, while watchedAtMs,
 * lastPlayedMs and every match column stay null.
 */
private const val VIDEO_COLS = """
    SELECT v.id AS id, v.kind AS kind, v.title AS title, v.year AS year, v.seriesTitle AS seriesTitle, v.seriesKey AS seriesKey,
           v.season AS season, v.episode AS episode, v.episodeTitle AS episodeTitle, v.parseConfidence AS parseConfidence,
           v.displayName AS displayName, v.uri AS uri, v.durationMs AS durationMs, v.sizeBytes AS sizeBytes, v.mime AS mime,
           v.container AS container, v.width AS width, v.height AS height, v.videoMime AS videoMime, v.audioMime AS audioMime,
           v.audioChannels AS audioChannels, v.hdrFormat AS hdrFormat, v.dateAddedMs AS dateAddedMs,
           COALESCE(u.resumePositionMs, 0) AS resumePositionMs, COALESCE(u.resumeDurationMs, 0) AS resumeDurationMs,
           COALESCE(u.watched, 0) AS watched, u.watchedAtMs AS watchedAtMs, COALESCE(u.playCount, 0) AS playCount,
           u.lastPlayedMs AS lastPlayedMs, COALESCE(u.favorite, 0) AS favorite,
           m.matchStatus AS matchStatus, m.title AS matchTitle, m.originalTitle AS matchOriginalTitle, m.overview AS matchOverview,
           m.year AS matchYear, m.genres AS matchGenres, m.posterLocalPath AS matchPosterLocalPath,
           m.backdropLocalPath AS matchBackdropLocalPath, m.stillLocalPath AS matchStillLocalPath,
           m.releaseDate AS matchReleaseDate, m.airDate AS matchAirDate, m.voteAverage AS matchVoteAverage,
           m.voteCount AS matchVoteCount, m.runtimeMinutes AS matchRuntimeMinutes
"""

/**
 * The leading and trailing spaces let this sit between VIDEO_COLS and a WHERE clause with no extra
 * separator. The LEFT JOINs keep videos that have no user row or match row.
 */
private const val VIDEO_FROM =
    " FROM video v LEFT JOIN video_user_data u ON u.videoId = v.id LEFT JOIN video_match m ON m.videoId = v.id "

/**
 * Callers append a clause that starts directly with WHERE, which relies on the trailing space in
 * VIDEO_FROM.
 */
private const val VIDEO_SELECT = "$VIDEO_COLS$VIDEO_FROM"

@Dao
interface VideoDao {
    // ---- Movies ----

    @Transaction
    @Query(
        VIDEO_COLS + VIDEO_FROM +
            "WHERE v.kind = 0 AND v.missingSince IS NULL ORDER BY v.titleKey, v.sortKey LIMIT :limit",
    )
    /**
     * Returns kind 0 rows only, sorted by titleKey with sortKey as the tiebreaker; limit caps the
     * list length.
     */
    fun movies(limit: Int): Flow<List<VideoRow>>

    /** Videos of kind 2, newest first. */
    @Transaction
    @Query(
        VIDEO_COLS + VIDEO_FROM +
            "WHERE v.kind = 2 AND v.missingSince IS NULL ORDER BY v.dateAddedMs DESC LIMIT :limit",
    )
    fun otherVideos(limit: Int): Flow<List<VideoRow>>

    // ---- Series (episodes grouped by show key) ----

    /** Series overview: one row per show, episode/season/watched counts + a thumbnail, newest first. */
    @Query(SERIES_SELECT + " GROUP BY v.seriesKey ORDER BY lastAddedMs DESC LIMIT :limit")
    fun series(limit: Int): Flow<List<SeriesRow>>

    /** Search shows by name (title, folder key, or overview). */
    @Query(
        SERIES_SELECT + " AND (v.seriesTitle LIKE :pattern ESCAPE '\\' OR v.seriesKey LIKE :pattern ESCAPE '\\' " +
            "OR sm.overview LIKE :pattern ESCAPE '\\') GROUP BY v.seriesKey ORDER BY lastAddedMs DESC LIMIT :limit",
    )
    /**
     * SERIES_SELECT already ends in a WHERE clause, so this filter is joined with AND. The pattern
     * is used verbatim, so callers add % wildcards and backslash-escape literal %, _ and
     * backslash. The filter runs before GROUP BY, so when only some episodes' seriesTitle matches,
     * the counts cover just those episodes, while artUri still comes from its own unfiltered
     * subquery.
     */
    fun searchSeries(pattern: String, limit: Int): Flow<List<SeriesRow>>

    /** One show's overview row. */
    @Query(SERIES_SELECT + " AND v.seriesKey = :key GROUP BY v.seriesKey")
    fun series(key: String): Flow<SeriesRow?>

    @Transaction
    @Query(
        VIDEO_COLS + VIDEO_FROM +
            "WHERE v.kind = 1 AND v.seriesKey = :key AND v.missingSince IS NULL " +
            "ORDER BY COALESCE(v.season, 0), COALESCE(v.episode, 0), v.titleKey, v.sortKey",
    )
    /**
     * A null season or episode sorts as 0, so unnumbered episodes come first. For example, a
     * null-season file, then S1E2, then S1E1 are listed as the null one, S1E1, S1E2, with titleKey
     * breaking ties between equal numbers.
     */
    fun seriesEpisodes(key: String): Flow<List<VideoRow>>

    // ---- Home shelves ----

    /** In-progress videos, most recently played first. */
    @Transaction
    @Query(
        VIDEO_COLS + VIDEO_FROM +
            "WHERE v.missingSince IS NULL AND COALESCE(u.resumePositionMs, 0) >= 30000 " +
            "AND COALESCE(u.resumeDurationMs, 1) > 0 " +
            "AND COALESCE(u.resumePositionMs, 0) * 1.0 / COALESCE(u.resumeDurationMs, 1) < 0.92 " +
            "ORDER BY COALESCE(u.lastPlayedMs, 0) DESC LIMIT :limit",
    )
    /**
     * A video qualifies once at least 30 s are saved and less than 92% is watched. For example,
     * 600000 of 3600000 ms gives 0.167 and is included, while 3400000 of 3600000 gives 0.944 and
     * is excluded. Multiplying by 1.0 forces real division. A null duration becomes 1, which makes
     * the ratio at least 30000, so that row is excluded. A duration of zero or less fails the > 0
     * check. Rows never played sort last.
     */
    fun continueWatching(limit: Int): Flow<List<VideoRow>>

    @Transaction
    @Query(
        VIDEO_COLS + VIDEO_FROM +
            "WHERE v.missingSince IS NULL ORDER BY v.dateAddedMs DESC LIMIT :limit",
    )
    /**
     * Covers every kind, episodes included, unlike movies and otherVideos.
     */
    fun recentlyAdded(limit: Int): Flow<List<VideoRow>>

    // ---- Search ----

    @Transaction
    @Query(
        VIDEO_COLS + VIDEO_FROM +
            "WHERE v.missingSince IS NULL AND (" +
            "v.title LIKE :pattern ESCAPE '\\' OR v.seriesTitle LIKE :pattern ESCAPE '\\' " +
            "OR v.displayName LIKE :pattern ESCAPE '\\' OR v.year LIKE :pattern ESCAPE '\\' " +
            "OR m.overview LIKE :pattern ESCAPE '\\' OR m.genres LIKE :pattern ESCAPE '\\' ) " +
            "ORDER BY v.sortKey LIMIT :limit",
    )
    /**
     * The pattern is matched as given, and year is compared as text by LIKE. A video with no match
     * row can still be found through its own columns, because the null m columns simply fail their
     * LIKE tests.
     */
    fun searchVideos(pattern: String, limit: Int): Flow<List<VideoRow>>

    // ---- One video + counts ----

    @Transaction
    @Query(VIDEO_SELECT + "WHERE v.id = :id")
    fun video(id: Long): Flow<VideoRow?>

    /**
     * This is the observable twin of activeVideoCount; both count only rows without missingSince.
     */
    @Query("SELECT COUNT(*) FROM video WHERE missingSince IS NULL")
    fun videoCount(): Flow<Int>

    /**
     * Unlike the browse queries, this does not filter on missingSince. Ids with no row are simply
     * absent from the result, and the result order is not tied to the order of ids.
     */
    @Transaction
    @Query(VIDEO_SELECT + "WHERE v.id IN (:ids)")
    suspend fun videosByIds(ids: List<Long>): List<VideoRow>

    // ---- Sync ----

    @Query("SELECT id, mediaStoreId, uri, fingerprint, dateModifiedMs, sizeBytes, missingSince, techScanned FROM video")
    suspend fun knownVideos(): List<KnownVideoRow>

    @Query("SELECT COUNT(*) FROM video WHERE missingSince IS NULL")
    suspend fun activeVideoCount(): Int

    /** Active videos whose technical details haven't been probed yet. */
    @Query(
        "SELECT id, uri FROM video WHERE techScanned = 0 AND missingSince IS NULL " +
            "ORDER BY dateAddedMs DESC LIMIT :limit",
    )
    /**
     * Newest additions are probed first, and limit bounds each batch. A row leaves this set once
     * updateTech sets techScanned to 1.
     */
    suspend fun videosNeedingTech(limit: Int): List<VideoTechTarget>

    /**
     * The codec and HDR fields are overwritten unconditionally, so passing null clears them. A
     * null width or height keeps the stored value through COALESCE. techScanned becomes 1 even
     * when every argument is null, so such a row drops out of videosNeedingTech.
     */
    @Query(
        "UPDATE video SET techScanned = 1, videoMime = :videoMime, audioMime = :audioMime, " +
            "audioChannels = :audioChannels, hdrFormat = :hdr, width = COALESCE(:width, width), " +
            "height = COALESCE(:height, height) WHERE id = :id",
    )
    suspend fun updateTech(id: Long, videoMime: String?, audioMime: String?, audioChannels: Int?,
                           hdr: String?, width: Int?, height: Int?)

    /**
     * Returns the new row ids in input order; a constraint conflict throws instead of skipping the
     * entity.
     */
    @Insert
    suspend fun insertVideos(videos: List<VideoEntity>): List<Long>

    /**
     * Matches rows by id, and entities whose id has no row change nothing.
     */
    @Update
    suspend fun updateVideos(videos: List<VideoEntity>)

    /**
     * The CASE keeps the first timestamp: a row marked at 1000 stays at 1000 when marked again at
     * 5000. In this DAO, only a full entity written through updateVideos can clear the mark.
     */
    @Query("UPDATE video SET missingSince = CASE WHEN missingSince IS NULL THEN :now ELSE missingSince END " +
        "WHERE id IN (:ids)")
    suspend fun markMissing(ids: List<Long>, now: Long)
}
