package app.talnoto.core.model

/**
 * Tracks in their arranged order together with a number for each track.
 *
 * @param numbers a map from [Track.id] to its number.
 */
data class ArrangedTracks(val tracks: List<Track>, val numbers: Map<String, Int>)
