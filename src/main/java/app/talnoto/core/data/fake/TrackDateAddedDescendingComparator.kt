/*
 * Orders tracks with larger dateAddedMs values first by swapping compareValues arguments.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track

class TrackDateAddedDescendingComparator : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(b.dateAddedMs, a.dateAddedMs)
}
