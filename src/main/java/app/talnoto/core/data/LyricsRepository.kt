package app.talnoto.core.data

import app.talnoto.core.model.Lyrics

import kotlinx.coroutines.flow.Flow

/** Resolves lyrics for a track. */
interface LyricsRepository {
    /**
     * Emits null while the track has no lyrics.
     */
    fun lyricsFor(trackId: String): Flow<Lyrics?>
}
