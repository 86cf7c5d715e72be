/*
 * Defines the Room queries behind the music library: scanner writes and bookkeeping, paged and
 * reactive song lists, album, artist and genre views, and search. Album, track and artist reads
 * share three SQL prefixes, and each query appends its own WHERE, GROUP BY and ORDER BY. Tracks
 * with a non-null missingSince are kept in the table but filtered out of most reads, and
 * pruneOldMissingWithoutUserData later deletes them. Rating, favorite and play counts come from
 * optional user-data rows and are read as 0 when those rows are absent.
 */
package app.talnoto.core.database

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Aggregates over joined tracks, so every caller must append GROUP BY al.id, with any WHERE placed
 * before it. The inner join on present tracks drops albums with no present tracks. artUri is the
 * first present track by disc, track and id. coverPath matches album_match rows whose status is 1
 * or 3, comparing against the album id cast to TEXT.
 */
private const val ALBUM_SELECT = """
    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
           al.folderCoverUri AS folderCoverUri

    FROM album al
    JOIN artist ar ON ar.id = al.albumArtistId
    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
    LEFT JOIN album_user_data au ON au.albumId = al.id
"""

/**
 * Has no missingSince filter of its own, so each caller chooses whether missing tracks are shown.
 * The inner joins drop any track whose artist or album row is absent. The left join keeps tracks
 * with no user data, and COALESCE turns those values into 0.
 */
internal const val TRACK_SELECT = """
    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
           t.bitDepth AS bitDepth, t.channels AS channels,
           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
           al.folderCoverUri AS folderCoverUri

    FROM track t
    JOIN artist ar ON ar.id = t.artistId
    JOIN album al ON al.id = t.albumId
    LEFT JOIN track_user_data u ON u.trackId = t.id
"""

/**
 * Holds the same columns as the SELECT part of ALBUM_SELECT, without the FROM clause.
 */
private const val ALBUM_COLS = """
    SELECT al.id AS id, al.title AS title, al.albumArtistId AS artistId, ar.name AS artist, al.year AS year,
           COUNT(t.id) AS trackCount, COALESCE(SUM(t.durationMs), 0) AS durationMs, MIN(t.dateAddedMs) AS dateAddedMs,
           (SELECT t2.uri FROM track t2 WHERE t2.albumId = al.id AND t2.missingSince IS NULL
            ORDER BY t2.discNumber, t2.trackNumber, t2.id LIMIT 1) AS artUri,
           COALESCE(au.rating, 0) AS rating, COALESCE(au.favorite, 0) AS favorite, au.notes AS notes,
           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(al.id AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
           al.folderCoverUri AS folderCoverUri
"""
/**
 * Holds the same joins as the FROM part of ALBUM_SELECT.
 */
private const val ALBUM_FROM = """
    FROM album al
    JOIN artist ar ON ar.id = al.albumArtistId
    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
    LEFT JOIN album_user_data au ON au.albumId = al.id
"""

/**
 * Holds the same columns as the SELECT part of TRACK_SELECT.
 */
private const val TRACK_COLS = """
    SELECT t.id AS id, t.title AS title, t.artistId AS artistId, ar.name AS artist, t.albumId AS albumId, al.title AS album,
           t.trackNumber AS trackNumber, t.discNumber AS discNumber, t.durationMs AS durationMs, t.year AS year,
           t.genre AS genre, t.composer AS composer, t.mime AS mime, t.sizeBytes AS sizeBytes, t.dateAddedMs AS dateAddedMs,
           t.uri AS uri, t.codec AS codec, t.bitrateKbps AS bitrateKbps, t.sampleRateHz AS sampleRateHz,
           t.bitDepth AS bitDepth, t.channels AS channels,
           COALESCE(u.rating, 0) AS rating, COALESCE(u.favorite, 0) AS favorite,
           COALESCE(u.playCount, 0) AS playCount, COALESCE(u.skipCount, 0) AS skipCount, u.lastPlayedMs AS lastPlayedMs,
           u.notes AS notes, t.relativePath AS relativePath, t.displayName AS displayName,
           (SELECT m.coverArtLocalPath FROM album_match m WHERE m.albumId = CAST(t.albumId AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath,
           al.folderCoverUri AS folderCoverUri
"""
/**
 * Holds the same joins as TRACK_SELECT.
 */
private const val TRACK_FROM = """
    FROM track t
    JOIN artist ar ON ar.id = t.artistId
    JOIN album al ON al.id = t.albumId
    LEFT JOIN track_user_data u ON u.trackId = t.id
"""

/**
 * The representative album is the one holding the artist's first present track ordered by albumId,
 * disc and track. Example: present tracks in album 7 (disc 1, track 2) and album 4 (disc 2, track
 * 1; disc 1, track 5) give album 4. Its disc 1, track 5 supplies artUri, and album 4 supplies the
 * folder cover and matched cover. Callers must append GROUP BY ar.id.
 */
private const val ARTIST_SELECT = """
    SELECT ar.id AS id, ar.name AS name, COUNT(DISTINCT t.albumId) AS albumCount, COUNT(t.id) AS trackCount,
           (SELECT t2.uri FROM track t2 WHERE t2.artistId = ar.id AND t2.missingSince IS NULL
            ORDER BY t2.albumId, t2.discNumber, t2.trackNumber LIMIT 1) AS artUri,
           (SELECT al2.folderCoverUri FROM album al2 WHERE al2.id = (SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1)) AS folderCoverUri,
           (SELECT m.coverArtLocalPath FROM album_match m
            WHERE m.albumId = CAST((SELECT t3.albumId FROM track t3 WHERE t3.artistId = ar.id AND t3.missingSince IS NULL
                ORDER BY t3.albumId, t3.discNumber, t3.trackNumber LIMIT 1) AS TEXT) AND m.matchStatus IN (1, 3)) AS coverPath
    FROM artist ar
    JOIN track t ON t.artistId = ar.id AND t.missingSince IS NULL
"""

@Dao
interface LibraryDao {
    // ---- Scanner writes ----

    @Insert
    suspend fun insertArtist(artist: ArtistEntity): Long

    /**
     * Returns the new row id, and Room's default ABORT strategy makes a conflicting insert throw.
     */
    @Insert
    suspend fun insertAlbum(album: AlbumEntity): Long

    /**
     * Row ids come back in the same order as the input list.
     */
    @Insert
    suspend fun insertTracks(tracks: List<TrackEntity>): List<Long>

    @Update
    suspend fun updateAlbum(album: AlbumEntity)

    @Update
    suspend fun updateTracks(tracks: List<TrackEntity>)

    @Query("SELECT * FROM artist")
    suspend fun allArtists(): List<ArtistEntity>

    @Query("SELECT * FROM album")
    suspend fun allAlbums(): List<AlbumEntity>

    /**
     * The IS NULL guard keeps the first time a track went missing, so marking it again does not
     * move its timestamp forward.
     */
    @Query("UPDATE track SET missingSince = :nowMs WHERE id IN (:ids) AND missingSince IS NULL")
    suspend fun markMissing(ids: List<Long>, nowMs: Long)

    @Query(
        "SELECT id, mediaStoreId, uri, fingerprint, dateModifiedMs, sizeBytes, missingSince, techScanned, title FROM track",
    )
    /**
     * Unlike the read queries, this includes missing tracks, which lets a caller see tracks that
     * have already been flagged.
     */
    suspend fun knownTracks(): List<KnownTrackRow>

    @Query(
        "SELECT albumId, relativePath, COUNT(*) AS trackCount FROM track " +
            "WHERE missingSince IS NULL AND relativePath IS NOT NULL GROUP BY albumId, relativePath",
    )
    /**
     * Returns one row per album and folder pair, counting present tracks only, so an album split
     * across folders yields several rows.
     */
    suspend fun albumFolders(): List<AlbumFolderRow>

    @Query("SELECT id, folderCoverUri FROM album")
    suspend fun albumFolderCovers(): List<AlbumFolderCoverRow>

    @Query("UPDATE album SET folderCoverUri = :uri WHERE id = :id")
    suspend fun setFolderCover(id: Long, uri: String?)

    /**
     * Has no ORDER BY, so the batch order is unspecified. Progress comes from updateTech setting
     * techScanned to 1, and a track that never gets that update is returned again on every call.
     */
    @Query("SELECT id, uri, mime FROM track WHERE techScanned = 0 AND missingSince IS NULL LIMIT :limit")
    suspend fun tracksNeedingTech(limit: Int): List<TechTarget>

    @Query(
        """UPDATE track SET codec = :codec, bitrateKbps = :bitrate, sampleRateHz = :sampleRate, bitDepth = :bitDepth,
              channels = :channels, techScanned = 1 WHERE id = :id""",
    )
    /**
     * Null arguments overwrite the stored values, and the track is still marked as scanned.
     */
    suspend fun updateTech(id: Long, codec: String?, bitrate: Int?, sampleRate: Int?, bitDepth: Int?, channels: Int?)

    /**
     * Fills the year only when it is empty, so an existing tag year is never overwritten.
     */
    @Query("UPDATE track SET year = :year WHERE id = :id AND year IS NULL")
    suspend fun fillTrackYear(id: Long, year: Int)

    /**
     * Resolves the album through the track. An unknown trackId, or an album that already has a
     * year, updates nothing.
     */
    @Query("UPDATE album SET year = :year WHERE id = (SELECT albumId FROM track WHERE id = :trackId) AND year IS NULL")
    suspend fun fillAlbumYear(trackId: Long, year: Int)

    @Query(
        "DELETE FROM track WHERE missingSince IS NOT NULL AND missingSince < :olderThanMs " +
            "AND id NOT IN (SELECT trackId FROM track_user_data) AND id NOT IN (SELECT trackId FROM playlist_track)",
    )
    /**
     * Deletes only tracks that went missing before the cutoff and have neither a user-data row nor
     * a playlist entry. Example: a track with missingSince 1000 is deleted when olderThanMs is
     * 2000, unless it was rated or added to a playlist. Returns the number of rows deleted.
     */
    suspend fun pruneOldMissingWithoutUserData(olderThanMs: Long): Int

    // ---- Songs ----

    @Query(TRACK_SELECT + " WHERE t.missingSince IS NULL ORDER BY t.sortKey, t.id")
    fun songsPaged(): PagingSource<Int, TrackRow>

    /**
     * Each paged ordering ends with t.id, so rows with equal sort keys keep a fixed order between
     * page loads.
     */
    @Query(
        TRACK_SELECT + " WHERE t.missingSince IS NULL " +
            "ORDER BY ar.sortKey, al.sortKey, t.discNumber, t.trackNumber, t.id",
    )
    fun songsPagedByArtist(): PagingSource<Int, TrackRow>

    @Query(TRACK_SELECT + " WHERE t.missingSince IS NULL ORDER BY t.dateAddedMs DESC, t.id DESC")
    fun songsPagedRecentlyAdded(): PagingSource<Int, TrackRow>

    /**
     * Tracks without user data count as 0 plays and sort after every played track.
     */
    @Query(TRACK_SELECT + " WHERE t.missingSince IS NULL ORDER BY COALESCE(u.playCount, 0) DESC, t.sortKey, t.id")
    fun songsPagedMostPlayed(): PagingSource<Int, TrackRow>

    @Query(TRACK_SELECT + " WHERE t.missingSince IS NULL ORDER BY COALESCE(u.rating, 0) DESC, t.sortKey, t.id")
    fun songsPagedByRating(): PagingSource<Int, TrackRow>

    @Query("SELECT COUNT(*) FROM track WHERE missingSince IS NULL")
    fun trackCount(): Flow<Int>

    /**
     * Has no missingSince filter, so a missing track still resolves. It yields null when the id is
     * unknown or the artist or album join fails.
     */
    @Query(TRACK_SELECT + " WHERE t.id = :id")
    fun track(id: Long): Flow<TrackRow?>

    /**
     * Rows come back in database order, not in the order of ids, and unknown ids are simply
     * absent.
     */
    @Query(TRACK_SELECT + " WHERE t.id IN (:ids)")
    suspend fun tracksByIds(ids: List<Long>): List<TrackRow>

    @Query(
        "SELECT t.id AS id, t.title AS title, ar.name AS artist FROM track t " +
            "JOIN artist ar ON ar.id = t.artistId WHERE t.missingSince IS NULL",
    )
    suspend fun trackRefs(): List<TrackRefRow>

    @Query(
        TRACK_SELECT + " WHERE t.albumId = :albumId AND t.missingSince IS NULL " +
            "ORDER BY t.discNumber, t.trackNumber, t.sortKey",
    )
    fun albumTracks(albumId: Long): Flow<List<TrackRow>>

    @Query(
        TRACK_SELECT + " WHERE t.artistId = :artistId AND t.missingSince IS NULL " +
            "ORDER BY al.sortKey, t.discNumber, t.trackNumber, t.sortKey",
    )
    fun artistTracks(artistId: Long): Flow<List<TrackRow>>

    /**
     * Requiring lastPlayedMs excludes tracks without user data, so the left join behaves like an
     * inner join here.
     */
    @Query(
        TRACK_SELECT + " WHERE u.lastPlayedMs IS NOT NULL AND t.missingSince IS NULL " +
            "ORDER BY u.lastPlayedMs DESC LIMIT :limit",
    )
    fun recentlyPlayed(limit: Int): Flow<List<TrackRow>>

    /**
     * Orders by the user-data row's last update time, so any later rating or note edit also moves
     * a favorite up.
     */
    @Query(TRACK_SELECT + " WHERE u.favorite = 1 AND t.missingSince IS NULL ORDER BY u.updatedAtMs DESC LIMIT :limit")
    fun favorites(limit: Int): Flow<List<TrackRow>>

    @Query(TRACK_SELECT + " WHERE u.favorite = 1 AND t.missingSince IS NULL ORDER BY u.updatedAtMs DESC")
    fun allFavorites(): Flow<List<TrackRow>>

    // ---- Albums, artists, genres ----

    @Query(ALBUM_SELECT + " GROUP BY al.id ORDER BY al.sortKey, al.id")
    fun albums(): Flow<List<AlbumRow>>

    /**
     * Orders by the earliest add time among each album's present tracks.
     */
    @Query(ALBUM_SELECT + " GROUP BY al.id ORDER BY MIN(t.dateAddedMs) DESC, al.id LIMIT :limit")
    fun recentlyAddedAlbums(limit: Int): Flow<List<AlbumRow>>

    /**
     * Emits null for an album whose tracks are all missing, because the album prefix inner-joins
     * present tracks.
     */
    @Query(ALBUM_SELECT + " WHERE al.id = :id GROUP BY al.id")
    fun album(id: Long): Flow<AlbumRow?>

    @Query(
        ALBUM_SELECT + " WHERE al.id IN (SELECT DISTINCT albumId FROM track WHERE artistId = :artistId " +
            "AND missingSince IS NULL) GROUP BY al.id ORDER BY al.year, al.sortKey",
    )
    /**
     * Picks albums containing any present track by this artist, not only albums where the artist
     * is the album artist. Albums with a null year sort first under SQLite's ascending order.
     */
    fun artistAlbums(artistId: Long): Flow<List<AlbumRow>>

    @Query(ALBUM_SELECT + " WHERE au.favorite = 1 GROUP BY al.id ORDER BY au.updatedAtMs DESC")
    fun favoriteAlbums(): Flow<List<AlbumRow>>

    @Query(ARTIST_SELECT + " GROUP BY ar.id ORDER BY ar.sortKey, ar.id")
    fun artists(): Flow<List<ArtistRow>>

    @Query(ARTIST_SELECT + " WHERE ar.id = :id GROUP BY ar.id")
    fun artist(id: Long): Flow<ArtistRow?>

    /**
     * Groups genres case-insensitively after trimming, and MIN picks one spelling under binary
     * collation. Example: "rock " and "Rock" share the key "rock" and show as "Rock", because
     * uppercase sorts first. Blank genres are excluded.
     */
    @Query(
        """SELECT MIN(TRIM(t.genre)) AS name, COUNT(*) AS trackCount, COUNT(DISTINCT t.albumId) AS albumCount
           FROM track t WHERE t.missingSince IS NULL AND t.genre IS NOT NULL AND TRIM(t.genre) != ''
           GROUP BY LOWER(TRIM(t.genre)) ORDER BY LOWER(TRIM(t.genre))""",
    )
    fun genres(): Flow<List<GenreRow>>

    @Query(
        TRACK_SELECT + " WHERE t.missingSince IS NULL AND LOWER(TRIM(t.genre)) = :genreKey " +
            "ORDER BY al.sortKey, t.discNumber, t.trackNumber, t.sortKey",
    )
    /**
     * genreKey must equal LOWER(TRIM(genre)) as SQLite computes it, which is the same key genres
     * groups by.
     */
    fun genreTracks(genreKey: String): Flow<List<TrackRow>>

    @Query(
        ALBUM_SELECT + " WHERE al.id IN (SELECT DISTINCT albumId FROM track WHERE missingSince IS NULL " +
            "AND LOWER(TRIM(genre)) = :genreKey) GROUP BY al.id ORDER BY al.sortKey, al.id",
    )
    fun genreAlbums(genreKey: String): Flow<List<AlbumRow>>

    // ---- Search (patterns are LIKE patterns over the stored keys, escaped with '\') ----

    @Query(
        TRACK_SELECT + " WHERE t.missingSince IS NULL AND t.searchKey LIKE :pattern ESCAPE '\\' " +
            "ORDER BY t.sortKey, t.id LIMIT :limit",
    )
    /**
     * The Kotlin "\\" becomes a single backslash in SQL, so callers must escape % and _ in user
     * text with a backslash.
     */
    fun searchTracks(pattern: String, limit: Int): Flow<List<TrackRow>>

    @Query(
        ALBUM_SELECT + " WHERE (al.titleKey LIKE :pattern ESCAPE '\\' OR ar.nameKey LIKE :pattern ESCAPE '\\') " +
            "GROUP BY al.id ORDER BY al.sortKey, al.id LIMIT :limit",
    )
    /**
     * Matches either the album title key or the album artist's name key, before grouping.
     */
    fun searchAlbums(pattern: String, limit: Int): Flow<List<AlbumRow>>

    @Query(
        ARTIST_SELECT + " WHERE ar.nameKey LIKE :pattern ESCAPE '\\' GROUP BY ar.id ORDER BY ar.sortKey, ar.id LIMIT :limit",
    )
    fun searchArtists(pattern: String, limit: Int): Flow<List<ArtistRow>>
}
