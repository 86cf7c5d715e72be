/*
 * Idle and Loading are data-free singletons; Done carries the finished flow's AiPlaylistOutcome.
 */
package app.talnoto.feature.search

import app.talnoto.core.data.ai.AiPlaylistOutcome

/** State of the AI-playlist flow. */
sealed interface AiPlaylistState {
    data object Idle : AiPlaylistState
    data object Loading : AiPlaylistState
    data class Done(val outcome: AiPlaylistOutcome) : AiPlaylistState
}
