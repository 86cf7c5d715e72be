/*
 * Orders tracks by play count, highest first, by swapping compareValues arguments.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track

class PlayCountDescendingComparator : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int = compareValues(b.userData.playCount, a.userData.playCount)
}
