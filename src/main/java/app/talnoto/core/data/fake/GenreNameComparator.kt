/*
 * Orders genres by lowercase name, so "rock" and "Rock" compare as equal.
 */
package app.talnoto.core.data.fake

import app.talnoto.core.model.Genre
import kotlin.comparisons.compareValues

internal class GenreNameComparator : Comparator<Genre> {
    override fun compare(a: Genre, b: Genre): Int = compareValues(a.name.lowercase(), b.name.lowercase())
}
