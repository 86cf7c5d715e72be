/*
 * Orders tracks by title, ignoring case by lowercasing both sides.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track

class TrackTitleComparator : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(a.title.lowercase(), b.title.lowercase())
}
