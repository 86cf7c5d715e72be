/*
 * Orders tracks by rating value, highest first, treating tracks without a rating as zero.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track

class RatingDescendingComparator : Comparator<Track> {
    override
    fun compare(a: Track, b: Track): Int = compareValues(b.userData.rating?.value ?: 0, a.userData.rating?.value ?: 0)
}
