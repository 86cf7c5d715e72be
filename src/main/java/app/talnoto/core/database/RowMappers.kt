/*
 * Converts database row types into the app's models. Long row ids become decimal strings, which
 * toRowId parses back. Each mapper builds its ArtworkRef through artwork, giving it a hash seed
 * and its cover candidates. toTrack also gathers the row's flat columns into AudioInfo and
 * UserData, rebuilding the rating with Rating.fromStored.
 */
package app.talnoto.core.database

import app.talnoto.core.model.Album
import app.talnoto.core.model.AlbumUserData
import app.talnoto.core.model.Artist
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.AudioInfo
import app.talnoto.core.model.Genre
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.Rating
import app.talnoto.core.model.Track
import app.talnoto.core.model.UserData

/** Model ids are decimal row ids; anything else gives null. */
fun String.toRowId(): Long? = toLongOrNull()

/**
 * A matched cover (a local file) comes first, then the album folder's image; the track's own
 * uri, for its embedded picture, is the fallback.
 */
private fun artwork(seed: Int, coverPath: String?, folderCoverUri: String?, embeddedUri: String?) =
    ArtworkRef(seed, artworkUri(coverPath, folderCoverUri), embeddedUri)

/**
 * The seed is albumId's hash, so every track of an album shares one seed; Long.hashCode of a small
 * id such as 7 is 7.
 */
fun TrackRow.toTrack(): Track = Track(
    id = id.toString(),
    title = title,
    artistId = artistId.toString(),
    artist = artist,
    albumId = albumId.toString(),
    album = album,
    trackNumber = trackNumber,
    discNumber = discNumber,
    durationMs = durationMs,
    year = year,
    genre = genre,
    audio = AudioInfo(codec, bitrateKbps, sampleRateHz, bitDepth, channels),
    artwork = artwork(albumId.hashCode(), coverPath, folderCoverUri, uri),
    dateAddedMs = dateAddedMs,
    userData = UserData(Rating.fromStored(rating), favorite, playCount, skipCount, lastPlayedMs, notes),
    uri = uri,
    composer = composer,
    mime = mime,
    sizeBytes = sizeBytes,
    relativePath = relativePath,
    fileName = displayName,
)

/**
 * Seeding with the album's own id hash gives the same seed as its tracks, which hash the same
 * albumId.
 */
fun AlbumRow.toAlbum(): Album = Album(
    id = id.toString(),
    title = title,
    artistId = artistId.toString(),
    artist = artist,
    year = year,
    artwork = artwork(id.hashCode(), coverPath, folderCoverUri, artUri),
    trackCount = trackCount,
    dateAddedMs = dateAddedMs,
    durationMs = durationMs,
    userData = AlbumUserData(Rating.fromStored(rating), favorite, notes),
)

/**
 * The seed comes from the name's hash, so artist rows with equal names get equal seeds even with
 * different ids.
 */
fun ArtistRow.toArtist(): Artist = Artist(
    id = id.toString(),
    name = name,
    albumCount = albumCount,
    trackCount = trackCount,
    artwork = artwork(name.hashCode(), coverPath, folderCoverUri, artUri),
)

/**
 * The playlist id becomes a decimal string; trackCount is passed through as given.
 */
fun PlaylistRow.toPlaylist(): Playlist = Playlist(id.toString(), name, trackCount)

/**
 * A genre carries no id, only its name and counts.
 */
fun GenreRow.toGenre(): Genre = Genre(name, trackCount, albumCount)
