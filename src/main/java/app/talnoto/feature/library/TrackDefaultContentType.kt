package app.talnoto.feature.library

import app.talnoto.core.model.Track

/**
 * Content type lookup by index. All tracks get one shared type.
 */
internal class TrackDefaultContentType(
    private val items: List<Track>,
) : (Int) -> Any? {
    // The item is only read for the bounds check; every item has the null content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
