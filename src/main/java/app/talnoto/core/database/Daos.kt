package app.talnoto.core.database

/**
 * Aggregates over present tracks only, so an album whose tracks are all missing drops out, and a
 * GROUP BY al.id has to follow. album_match ids are text, hence the cast, and only match status 1
 * or 3 yields a cover path. Art comes from the first present track by disc, track, then id.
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
 * Missing tracks are not filtered here. A track without an artist or album row is dropped by the
 * inner joins. Absent user data reads as zero counts and ratings.
 */
private const val TRACK_SELECT = """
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
 * Same text as ALBUM_SELECT, split before FROM. Keep both in step.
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
private const val ALBUM_FROM = """
    FROM album al
    JOIN artist ar ON ar.id = al.albumArtistId
    JOIN track t ON t.albumId = al.id AND t.missingSince IS NULL
    LEFT JOIN album_user_data au ON au.albumId = al.id
"""

/**
 * Same text as TRACK_SELECT, split before FROM. Keep both in step.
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
private const val TRACK_FROM = """
    FROM track t
    JOIN artist ar ON ar.id = t.artistId
    JOIN album al ON al.id = t.albumId
    LEFT JOIN track_user_data u ON u.trackId = t.id
"""

/**
 * The artUri, folderCoverUri and coverPath subqueries pick the same album, the lowest albumId
 * among present tracks. For example, tracks on albums 7 and 3 give album 3, so their ORDER BY
 * clauses must stay identical. Counts follow the track artist, and a GROUP BY ar.id has to follow.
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
