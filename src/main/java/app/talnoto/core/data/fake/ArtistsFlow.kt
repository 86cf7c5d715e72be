/*
 * Recomputes the whole artist list from each track list the upstream emits, so every collected
 * value reflects only the latest tracks and collection lasts as long as the upstream does.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Artist
import app.talnoto.core.model.Track

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Fake のトラック→アーティスト集約。artistId で集約し、
 *  アルバム数は重複を除いた albumId の数、トラック数はそのアーティストの曲数とする。 */
class ArtistsFlow(private val upstream: Flow<List<Track>>) : Flow<List<Artist>> {
    override suspend fun collect(collector: FlowCollector<List<Artist>>) {
        upstream.collect { tracks -> collector.emit(artistsOf(tracks)) }
    }
}

/**
 * Name and artwork come from each group's first track in upstream order, results are sorted
 * case-insensitively by name, and an empty track list yields an empty list.
 */
internal fun artistsOf(tracks: List<Track>): List<Artist> =
    tracks.groupBy { it.artistId }.map { (artistId, artistTracks) ->
        Artist(
            artistId,
            artistTracks.first().artist,
            artistTracks.map { it.albumId }.distinct().size,
            artistTracks.size,
            artistTracks.first().artwork,
        )
    }.sortedBy { it.name.lowercase() }
