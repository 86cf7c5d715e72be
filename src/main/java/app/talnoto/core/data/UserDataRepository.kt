/*
 * Declares suspending writes of ratings, favorites and notes for tracks and albums. Only track
 * notes can be read back, as a one-shot value that may be null.
 */
package app.talnoto.core.data

import app.talnoto.core.model.Rating

/** User-authored data attached to library items (ratings, favorites, notes). */
interface UserDataRepository {

    suspend fun setRating(trackId: String, rating: Rating)

    suspend fun setAlbumRating(albumId: String, rating: Rating)

    suspend fun setFavorite(trackId: String, favorite: Boolean)

    suspend fun setAlbumFavorite(albumId: String, favorite: Boolean)

    suspend fun notes(trackId: String): String?

    suspend fun setNotes(trackId: String, notes: String?)

    suspend fun setAlbumNotes(albumId: String, notes: String?)
}
