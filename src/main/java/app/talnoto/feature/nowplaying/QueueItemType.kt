package app.talnoto.feature.nowplaying

import app.talnoto.core.model.Track

class QueueItemType(
    private val items: List<Track>,
) : Function1<Int, Any?> {
    // Queue items carry no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        // A null type marks every queue row as compatible for reuse with every other row.
        return null
    }
}
