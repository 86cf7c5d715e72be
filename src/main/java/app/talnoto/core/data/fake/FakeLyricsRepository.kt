/*
 * Supplies the same fixed lyrics for any track id, marked as a local LRC source and built from the
 * mock catalog's millisecond and text pairs.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.data.LyricsRepository
import app.talnoto.core.model.LyricLine
import app.talnoto.core.model.Lyrics
import app.talnoto.core.model.LyricsSource

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/** Serves the mock catalog's lyric lines for every track. */
class FakeLyricsRepository : LyricsRepository {
    /**
     * Builds a fresh Lyrics on each call, echoing the requested trackId, and emits it once.
     */
    override fun lyricsFor(trackId: String): Flow<Lyrics?> = flowOf(
        Lyrics(
            trackId = trackId,
            source = LyricsSource.LocalLrc,
            lines = MockCatalog.lyricLines.map { (ms, text) -> LyricLine(ms, text) },
        ),
    )
}
