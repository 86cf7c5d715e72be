package app.talnoto.core.data

import app.talnoto.core.model.Lyrics

import kotlinx.coroutines.flow.Flow

/** Resolves lyrics for a track. */
interface LyricsRepository {
    /**
     * Elements are non-null, so missing lyrics cannot be signalled with null.
     */
    fun lyricsFor(trackId: String): Flow<Lyrics>
}
