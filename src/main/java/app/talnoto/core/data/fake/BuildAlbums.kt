/*
 * Builds album records from a flat track list by grouping on album id and attaching stored
 * per-album user data.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import app.talnoto.core.model.AlbumUserData
import app.talnoto.core.model.Track

internal suspend fun albumsOf(
    tracks: List<Track>,
    userData: Map<String, AlbumUserData>,
): List<Album> = tracks.groupBy(Track::albumId)
    .map { (albumId, albumTracks) ->
        val first = albumTracks.first()
        Album(
            id = albumId,
            title = first.album,
            artistId = first.artistId,
            artist = first.artist,
            year = first.year,
            artwork = first.artwork,
            trackCount = albumTracks.size,
            dateAddedMs = albumTracks.minOf(Track::dateAddedMs),
            durationMs = albumTracks.sumOf(Track::durationMs),
            userData = userData[albumId] ?: AlbumUserData(),
        )
    }
    .sortedBy { it.title.lowercase() }
