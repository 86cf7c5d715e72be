/*
 * Resolves a playlist's ordered track ids against the track list, keeping playlist order and
 * silently dropping ids with no matching track.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlin.collections.associateBy
import kotlin.collections.emptyList

internal class PlaylistTracksTransform(private val playlistId: String) {
    suspend fun transform(
        tracks: List<Track>,
        playlists: Map<String, Pair<String, List<String>>>,
    ): List<Track> {
        val byId = tracks.associateBy { it.id }
        // An unknown playlistId yields an empty list.
        val ids = playlists[playlistId]?.second ?: return emptyList()
        return ids.mapNotNull { byId[it] }
    }
}
