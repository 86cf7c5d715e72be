/*
 * Key function here receives both the index and the track at that index.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.Track

internal class TrackKey(
    private val key: (index: Int, item: Track) -> Any,
    private val items: List<Track>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
