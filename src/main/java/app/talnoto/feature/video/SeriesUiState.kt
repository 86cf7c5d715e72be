package app.talnoto.feature.video

import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.data.video.SeasonMatch
import app.talnoto.core.model.Series

/**
 * The defaults are the loading state shown before any source emits, with empty seasons, credits
 * and season info.
 */
data class SeriesUiState(
    val series: Series? = null,
    val seasons: List<SeasonGroup> = emptyList(),
    val isLoading: Boolean = true,
    /** Show-level cast/crew. */
    val credits: List<MediaCredit> = emptyList(),
    /** Per-season match info keyed by season number; missing key = no match. */
    val seasonInfo: Map<Int, SeasonMatch> = emptyMap(),
    /** The episode the show CTA should point at; null = nothing to play. */
    val next: NextEpisode? = null,
)
