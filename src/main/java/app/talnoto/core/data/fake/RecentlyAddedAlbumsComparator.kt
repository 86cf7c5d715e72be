/*
 * Orders albums newest first: the arguments are swapped, so larger dateAddedMs values sort
 * earlier.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Album
import kotlin.comparisons.compareValues

internal class RecentlyAddedAlbumsComparator : Comparator<Album> {
    override fun compare(a: Album, b: Album): Int = compareValues(b.dateAddedMs, a.dateAddedMs)
}
