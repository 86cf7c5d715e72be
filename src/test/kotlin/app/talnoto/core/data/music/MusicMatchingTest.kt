/*
 * Tests the album-match scoring function directly, then runs the matcher end to end. For the
 * end-to-end tests the matcher gets a fake metadata provider that serves the given candidate
 * releases and a fake match repository. `match` runs one album through it and reads back the
 * stored result. A fixed clock of 5,000 ms makes stored timestamps exact.
 */
package app.talnoto.core.data.music

import app.talnoto.core.data.fake.FakeMusicMatchRepository
import app.talnoto.core.data.fake.FakeMusicMetadataProvider
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.ReferenceTrack
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class MusicMatchingTest {
    private val matches = FakeMusicMatchRepository()

    /**
     * Builds a candidate and its details with the same id, release group, title and artist. Only
     * the candidate carries the track count, and the details always hold one recording.
     */
    private fun release(mbid: String, group: String?, title: String, artist: String, tracks: Int?) =
        ReleaseCandidate(mbid, group, title, artist, "1969-09-26", tracks, 100) to
            ReleaseMetadata(mbid, group, title, artist, "1969-09-26", listOf(RecordingRef(null, "Come Together", 1, 1)), label = "Apple")

    private fun match(localTracks: Int?, vararg releases: Pair<ReleaseCandidate, ReleaseMetadata>): AlbumMatch {
        // The clock lambda sets the stored `detailsAtMs` and `lastAttemptMs`.
        val matcher = MusicMatcher(FakeMusicMetadataProvider(releases.toList(), id = "mb"), matches, { 5_000L })
        runBlocking { matcher.matchAlbum("a1", "Abbey Road", "The Beatles", localTracks) }
        // The `!!` assumes matching always stores a match row, even when no release is chosen.
        return runBlocking { matches.albumMatchOnce("a1")!! }
    }

    @Test
    fun sameAlbumWithTheSameTrackCountScoresFull() {
        assertEquals(1.0, MusicMatchScoring.score("Abbey Road", "The Beatles", "Abbey Road", "The Beatles", 17, 17), 1e-9)
    }

    @Test
    fun editionBracketsAndGuestArtistsAreIgnored() {
        val score = MusicMatchScoring.score("Abbey Road (2019 Remaster)", "The Beatles feat. Billy Preston", "Abbey Road", "The Beatles")
        assertEquals(1.0, score, 1e-9)
    }

    @Test
    fun titlesScoreByTheWordsTheyShare() {
        // A title that shares only part of its words lowers the score to 0.8 when the artist is
        // the same.
        assertEquals(0.8, MusicMatchScoring.score("Greatest Hits", "Queen", "Greatest Hits: Live", "Queen"), 1e-9)
    }

    @Test
    fun aDistantTrackCountIsPenalised() {
        // Local 17 tracks against 20 on the release costs 0.15, giving 0.85.
        assertEquals(0.85, MusicMatchScoring.score("Abbey Road", "The Beatles", "Abbey Road", "The Beatles", 17, 20), 1e-9)
    }

    @Test
    fun aClearWinnerIsMatchedWithItsDetails() {
        val m = match(17, release("r1", "g1", "Abbey Road", "The Beatles", 17), release("r2", "g2", "Let It Be", "The Beatles", 12))
        assertEquals(MatchStatus.AutoMatched, m.status)
        assertEquals("mb" to "r1", m.provider to m.releaseMbid)
        // The release's recording is stored as the album's reference tracklist.
        assertEquals(listOf(ReferenceTrack(1, 1, "Come Together")), m.tracklist)
        assertEquals(5_000L, m.detailsAtMs)
    }

    @Test
    fun nearTiedEditionsOfOneReleaseGroupPickTheClosestTrackCount() {
        // Both editions are in group g1 and tie on title and artist. r17 wins because its count
        // equals the local 17, even though r18 is listed first.
        val m = match(17, release("r18", "g1", "Abbey Road", "The Beatles", 18), release("r17", "g1", "Abbey Road", "The Beatles", 17))
        assertEquals(MatchStatus.AutoMatched to "r17", m.status to m.releaseMbid)
    }

    @Test
    fun nearTiedDifferentReleasesAreLeftForTheUser() {
        // Without a local track count, the tie between two different release groups cannot be
        // broken.
        val m = match(null, release("r1", "g1", "Abbey Road", "The Beatles", 17), release("r2", "g2", "Abbey Road", "The Beatles", 17))
        // Only the status and the attempt time are stored. No provider, release or details are
        // kept.
        assertEquals(AlbumMatch("a1", MatchStatus.NeedsConfirmation, lastAttemptMs = 5_000L), m)
    }

    @Test
    fun unrelatedCandidatesAreNoMatch() {
        // A candidate with a different title and artist is rejected outright.
        val m = match(17, release("r9", "g9", "Thriller", "Michael Jackson", 9))
        assertEquals(MatchStatus.NoMatch, m.status)
    }
}
