/*
 * Turns an index into a key by passing the index and its track to the given function.
 */
package app.talnoto.feature.nowplaying

import app.talnoto.core.model.Track

class QueueItemKey(
    private val key: (Int, Track) -> Any,
    private val items: List<Track>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(index, items[index])
}
