/*
 * Declares suspending playlist edits; create returns the new playlist's id, which the other calls
 * take as playlistId.
 */
package app.talnoto.core.data

/** Playlist mutations. */
interface PlaylistRepository {

    suspend fun create(name: String): String

    suspend fun delete(playlistId: String)

    suspend fun rename(playlistId: String, name: String)

    suspend fun addTracks(playlistId: String, trackIds: List<String>)

    suspend fun move(playlistId: String, from: Int, to: Int)

    suspend fun removeAt(playlistId: String, position: Int)
}
