/*
 * Checks how TrackNumbering.arrange orders tracks and numbers them in each mode. Each test builds
 * tracks that differ only in id, tag number, title and disc, then compares the arranged order with
 * the number assigned to each id. Tags keeps the tag numbers and Renumber follows natural
 * file-name order. Auto keeps usable tags, fills gaps, takes positions from a reference tracklist
 * by title and otherwise falls back to file names.
 */
package app.talnoto.core.model

import org.junit.Assert.assertEquals
import org.junit.Test

class TrackNumberingTest {
    /**
     * The file name is the id plus ".flac", so file-name order follows the ids. A tag number of 0
     * stands for an untagged track.
     */
    private fun track(id: String, number: Int, title: String = id, disc: Int = 1) =
        Track(id, title, "ar", "Artist", "al", "Album", number, disc, 1_000L, null, null, AudioInfo(), ArtworkRef(0), 0L, fileName = "$id.flac")

    /**
     * Pairs each arranged track's id with its assigned number, in arranged order; an id with no
     * number shows as null.
     */
    private fun numbered(tracks: List<Track>, mode: TrackNumberingMode, reference: List<ReferenceTrack> = emptyList()) =
        TrackNumbering.arrange(tracks, mode, reference).let { arranged -> arranged.tracks.map { it.id to arranged.numbers[it.id] } }

    @Test
    fun tagsModeKeepsTagsAndNumbersAnUntaggedTrackByPosition() {
        // "a" keeps its tag number 7. The untagged "b" gets 2 from its position, and the order
        // stays as given.
        assertEquals(listOf("a" to 7, "b" to 2), numbered(listOf(track("a", 7), track("b", 0)), TrackNumberingMode.Tags))
    }

    @Test
    fun renumberFollowsNaturalFileNameOrder() {
        val tracks = listOf(track("t10", 1), track("t2", 2), track("t1", 3))
        // The tag numbers are ignored. Natural order puts t2 before t10, whereas plain string
        // order would give t1, t10, t2.
        assertEquals(listOf("t1" to 1, "t2" to 2, "t10" to 3), numbered(tracks, TrackNumberingMode.Renumber))
    }

    @Test
    fun autoKeepsUsableTags() {
        val tracks = listOf(track("b", 2), track("a", 1))
        assertEquals(listOf("b" to 2, "a" to 1), numbered(tracks, TrackNumberingMode.Auto))
    }

    @Test
    fun autoFillsOnlyTheGapsLeftByUniqueTags() {
        // The unique tags 1 and 4 are kept. The two tracks that share tag 2 are ordered by file
        // name into the free slots, giving x 2 and y 3.
        val tracks = listOf(track("d", 4), track("y", 2), track("a", 1), track("x", 2))
        assertEquals(listOf("a" to 1, "x" to 2, "y" to 3, "d" to 4), numbered(tracks, TrackNumberingMode.Auto))
    }

    @Test
    fun autoTakesPositionsFromTheReferenceWhenTagsAreMissing() {
        // "Come Together (feat. Guest)" still matches the reference title "Come Together". c takes
        // position 4 from the reference, leaving 3 unused, and the unmatched z follows as 5.
        val tracks = listOf(track("a", 0, "Come Together (feat. Guest)"), track("b", 0, "Something"), track("c", 0, "Oh! Darling"), track("z", 0, "Hidden"))
        val reference = listOf(ReferenceTrack(1, 1, "Come Together"), ReferenceTrack(1, 2, "Something"), ReferenceTrack(1, 4, "Oh! Darling"))
        assertEquals(listOf("a" to 1, "b" to 2, "c" to 4, "z" to 5), numbered(tracks, TrackNumberingMode.Auto, reference))
    }

    @Test
    fun autoFallsBackToFileNamesWithoutTagsOrReference() {
        val tracks = listOf(track("b", 0), track("a", 0))
        assertEquals(listOf("a" to 1, "b" to 2), numbered(tracks, TrackNumberingMode.Auto))
    }

    @Test
    fun discsAreArrangedInOrderAndNumberedApart() {
        // The disc 2 track is listed first but arranged after disc 1, and each disc starts its
        // numbering again at 1.
        val tracks = listOf(track("d2", 1, disc = 2), track("d1", 1, disc = 1))
        assertEquals(listOf("d1" to 1, "d2" to 1), numbered(tracks, TrackNumberingMode.Tags))
    }
}
