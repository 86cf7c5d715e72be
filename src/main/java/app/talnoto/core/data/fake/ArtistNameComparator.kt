/*
 * Orders artists alphabetically by name, ignoring letter case.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Artist

class ArtistNameComparator : Comparator<Artist> {
    /**
     * Lowercasing makes "abba" and "ABBA" compare as 0.
     */
    override fun compare(first: Artist, second: Artist): Int = compareValues(first.name.lowercase(), second.name.lowercase())
}
