/*
 * Orders tracks by userData.lastPlayedMs descending, putting the most recently played track first.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Track
import kotlin.comparisons.compareValues

internal class RecentlyPlayedTracksComparator : Comparator<Track> {
    override fun compare(a: Track, b: Track): Int =
        compareValues(b.userData.lastPlayedMs, a.userData.lastPlayedMs)
}
