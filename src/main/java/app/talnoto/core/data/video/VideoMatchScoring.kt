package app.talnoto.core.data.video

import app.talnoto.core.common.TextKeys

import kotlin.math.abs

/**
 * Pure confidence scoring for a parsed local video → metadata candidate, so it is unit-testable offline.
 *
 * High-confidence matches auto-link and the rest are left unmatched or reported as ambiguous rather
 * than guessed. A match "wins" only when it clears an absolute floor *and* beats the runner-up by a
 * margin.
 */
object VideoMatchScoring {
    /** Minimum top score to consider a match at all; below this we report nothing. */
    const val NO_MATCH_THRESHOLD: Double = 0.5

    /** Minimum top score to auto-link without ambiguity. */
    const val AUTO_MATCH_THRESHOLD: Double = 0.85

    /** Minimum score lead over the runner-up to auto-link; otherwise it's ambiguous. */
    const val AUTO_MATCH_MARGIN: Double = 0.12

    private const val TITLE_WEIGHT = 0.75
    private const val YEAR_WEIGHT = 0.25

    /** A year neither matches nor contradicts; used when either year is unknown. */
    private const val YEAR_UNKNOWN_SCORE = 0.5

    /** A year within one of the parsed one. */
    private const val YEAR_ADJACENT_SCORE = 0.7

    /** A year that contradicts by more than a year is evidence the candidate is wrong. */
    private const val YEAR_MISMATCH_SCORE = 0.0

    /**
     * Token-Jaccard similarity (0.0..1.0) between two titles after [TextKeys.normalize]; symmetric.
     */
    fun titleSimilarity(a: String, b: String): Double {
        val ka = TextKeys.normalize(a)
        val kb = TextKeys.normalize(b)
        if (ka.isEmpty() || kb.isEmpty()) return 0.0
        if (ka == kb) return 1.0
        val ta = ka.split(' ').filter(String::isNotEmpty).toSet()
        val tb = kb.split(' ').filter(String::isNotEmpty).toSet()
        if (ta.isEmpty() || tb.isEmpty()) return 0.0
        val inter = ta.intersect(tb).size
        val union = ta.union(tb).size
        return if (union == 0) 0.0 else inter.toDouble() / union
    }

    private fun yearScore(parsedYear: Int?, candidateYear: Int?): Double = when {
        parsedYear == null || candidateYear == null -> YEAR_UNKNOWN_SCORE
        parsedYear == candidateYear -> 1.0
        abs(parsedYear - candidateYear) <= 1 -> YEAR_ADJACENT_SCORE
        else -> YEAR_MISMATCH_SCORE
    }

    /**
     * Confidence in [0,1] that a candidate (with its [candidateTitle], optional [candidateOriginalTitle]
     * and release [candidateYear]) is the video parsed as [parsedTitle] / [parsedYear].
     */
    fun score(
        parsedTitle: String,
        parsedYear: Int?,
        candidateTitle: String,
        candidateOriginalTitle: String?,
        candidateYear: Int?,
    ): Double {
        val titleSim = maxOf(
            titleSimilarity(parsedTitle, candidateTitle),
            candidateOriginalTitle?.let { titleSimilarity(parsedTitle, it) } ?: 0.0,
        )
        return titleSim * TITLE_WEIGHT + yearScore(parsedYear, candidateYear) * YEAR_WEIGHT
    }

    /**
     * Judge scored candidates (best first, any identity type) and return the auto/ambiguous/none
     * [MatchDecision].
     */
    fun <T> decide(scored: List<Pair<T, Double>>): MatchDecision<T> {
        val best = scored.firstOrNull() ?: return MatchDecision.None
        if (best.second < NO_MATCH_THRESHOLD) return MatchDecision.None
        val runnerUp = scored.getOrNull(1)?.second ?: 0.0
        val margin = best.second - runnerUp
        return if (best.second >= AUTO_MATCH_THRESHOLD && margin >= AUTO_MATCH_MARGIN) {
            MatchDecision.Auto(best.first, best.second)
        } else {
            MatchDecision.Ambiguous
        }
    }
}
