package app.talnoto.core.database

import app.talnoto.core.model.SearchResults

/**
 * Combines the artist, album and track rows of a search into [SearchResults],
 * leaving the remaining fields at their defaults.
 */
internal suspend fun buildSearchResults(
    artists: List<ArtistRow>,
    albums: List<AlbumRow>,
    tracks: List<TrackRow>,
): SearchResults = SearchResults(
    artists = artists.map { it.toArtist() },
    albums = albums.map { it.toAlbum() },
    tracks = tracks.map { it.toTrack() },
)
