package app.talnoto.core.data

import app.talnoto.core.model.Track

/** One-tap track actions: play next, queue, and playlist membership. */
class TrackActions(
    private val playback: PlaybackRepository,
    private val playlists: PlaylistRepository,
) {
    fun playNext(track: Track) = playback.playNext(track)

    fun addToQueue(track: Track) = playback.addToQueue(track)

    suspend fun addToPlaylist(track: Track, playlistId: String) {
        // The single track is wrapped in a list to fit the batch addTracks call.
        playlists.addTracks(playlistId, listOf(track.id))
    }

    /** Creates a playlist seeded with [track]; returns its id. */
    suspend fun addToNewPlaylist(track: Track, name: String): String {
        val id = playlists.create(name)
        // create must run first, because addTracks needs the id it returns.
        playlists.addTracks(id, listOf(track.id))
        return id
    }
}
