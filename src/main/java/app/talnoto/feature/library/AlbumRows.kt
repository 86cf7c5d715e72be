/*
 * Turns an album's tracks into display rows, adding a header before each disc's tracks only when
 * more than one disc number occurs, so an empty list or a single disc gets none. Each track keeps
 * its index in the input list, and its shown number comes from the caller's map, its tag, or its
 * position within its disc.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Track

fun albumRows(
    tracks: List<Track>,
    numbers: Map<String, Int> = emptyMap(),
): List<AlbumRow> {
    // Sorted and distinct, so discs 2, 1, 2 give headers for 1 then 2.
    val discs = tracks.map { it.discNumber }.distinct().sorted()
    val tagged = tracks.withIndex().map { it.index to it.value }
    if (discs.size <= 1) return albumRowsGroup(numbers, tagged)
    return buildList {
        for (disc in discs) {
            add(AlbumRow.DiscHeader(disc))
            addAll(
                albumRowsGroup(
                    numbers,
                    tagged.filter { (_, track) -> track.discNumber == disc },
                ),
            )
        }
    }
}

// Uses the given numbers when every track has one; otherwise the tagged track numbers
// if all are positive and unique, else the position within the group.
private fun albumRowsGroup(
    numbers: Map<String, Int>,
    group: List<Pair<Int, Track>>,
): List<AlbumRow.TrackItem> =
    if (group.all { (_, track) -> track.id in numbers }) {
        group.map { (index, track) -> AlbumRow.TrackItem(index, track, numbers.getValue(track.id)) }
    } else {
        val tagged = group.map { it.second.trackNumber }
        // For example, tags 1, 1, 2 fail the uniqueness check, so those tracks show 1, 2, 3.
        val tagsUsable = tagged.all { it > 0 } && tagged.distinct().size == tagged.size
        group.mapIndexed { position, (index, track) ->
            AlbumRow.TrackItem(index, track, if (tagsUsable) track.trackNumber else position + 1)
        }
    }

fun discCount(tracks: List<Track>): Int =
    tracks.map { it.discNumber }.distinct().size
