/*
 * Picks the albums that contain at least one track of a genre.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import app.talnoto.core.model.Track

fun genreAlbumsOf(
    tracks: List<Track>,
    albums: List<Album>,
    genre: String,
): List<Album> {
    // Trimmed, case-insensitive match, so " Rock" equals "rock"; null genres never match.
    val albumIds = tracks.filter { it.genre?.trim().equals(genre.trim(), true) }.map { it.albumId }.toSet()
    // Result keeps the order of the albums list.
    return albums.filter { it.id in albumIds }
}
