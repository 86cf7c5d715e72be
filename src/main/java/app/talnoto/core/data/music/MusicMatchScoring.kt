package app.talnoto.core.data.music

import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.video.MatchDecision
import kotlin.math.abs

/**
 * Pure scoring for audio-album → release matching: a 0..1 confidence blending title
 * and artist similarity plus a track-count adjustment, and an
 * [AUTO_MATCH_THRESHOLD]/[AUTO_MATCH_MARGIN] decision. Reuses
 * [app.talnoto.core.data.video.MatchDecision].
 */
object MusicMatchScoring {

    const val AUTO_MATCH_THRESHOLD = 0.85
    const val AUTO_MATCH_MARGIN = 0.12
    const val NO_MATCH_THRESHOLD = 0.50

    private const val TITLE_WEIGHT = 0.6
    private const val ARTIST_WEIGHT = 1.0 - TITLE_WEIGHT
    // Adjustments by how far the candidate's track count is from the local one.
    private const val EXACT_TRACK_COUNT_BONUS = 0.06
    private const val CLOSE_TRACK_COUNT_BONUS = 0.02
    private const val MISMATCHED_TRACK_COUNT_PENALTY = -0.15

    private val nonWord = Regex("[^\\p{L}\\p{N}]+")

    private fun foldPunctuation(s: String) = s.replace(nonWord, " ").trim()

    // Token-set (Jaccard) similarity of the normalized strings.
    private fun similarity(a: String, b: String): Double {
        val x = foldPunctuation(TextKeys.normalize(a))
        val y = foldPunctuation(TextKeys.normalize(b))
        if (x.isEmpty() || y.isEmpty()) return 0.0
        if (x == y) return 1.0
        val xs = x.split(' ').filter { it.isNotEmpty() }.toSet()
        val ys = y.split(' ').filter { it.isNotEmpty() }.toSet()
        if (xs.isEmpty() || ys.isEmpty()) return 0.0
        val inter = xs.intersect(ys).size.toDouble()
        val union = xs.union(ys).size.toDouble()
        return if (union == 0.0) 0.0 else inter / union
    }

    private fun trackCountAdjustment(localTrackCount: Int?, candidateTrackCount: Int?): Double =
        if (localTrackCount != null && candidateTrackCount != null) {
            val delta = abs(localTrackCount - candidateTrackCount)
            when (delta) {
                0 -> EXACT_TRACK_COUNT_BONUS
                1 -> CLOSE_TRACK_COUNT_BONUS
                else -> MISMATCHED_TRACK_COUNT_PENALTY
            }
        } else {
            0.0
        }

    fun score(
        localTitle: String,
        localArtist: String,
        candidateTitle: String,
        candidateArtist: String,
        localTrackCount: Int? = null,
        candidateTrackCount: Int? = null,
    ): Double {
        // Titles are compared after [MusicSearchText.cleanTitle] on both sides.
        val title = similarity(
            MusicSearchText.cleanTitle(localTitle),
            MusicSearchText.cleanTitle(candidateTitle),
        )
        // Artists score as the better of the full strings and the primary
        // artists of both sides.
        val artist = maxOf(
            similarity(localArtist, candidateArtist),
            similarity(
                MusicSearchText.primaryArtist(localArtist),
                MusicSearchText.primaryArtist(candidateArtist),
            ),
        )
        return (title * TITLE_WEIGHT + artist * ARTIST_WEIGHT + trackCountAdjustment(localTrackCount, candidateTrackCount))
            .coerceIn(0.0, 1.0)
    }

    // Auto-matches only when the best candidate clears the threshold and leads
    // the runner-up by at least the margin. Assumes [scored] is sorted
    // descending by confidence.
    fun <T> decide(scored: List<Pair<T, Double>>): MatchDecision<T> {
        val top = scored.firstOrNull() ?: return MatchDecision.None
        if (top.second < NO_MATCH_THRESHOLD) return MatchDecision.None
        val runnerUp = scored.getOrNull(1)?.second ?: 0.0
        val margin = top.second - runnerUp
        return if (top.second >= AUTO_MATCH_THRESHOLD && margin >= AUTO_MATCH_MARGIN)
            MatchDecision.Auto(top.first, top.second)
        else MatchDecision.Ambiguous
    }
}
