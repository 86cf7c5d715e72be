package app.talnoto.feature.video

import app.talnoto.core.model.ArtworkRef

/**
 * One selectable match candidate, shown with its title, original title, year and artwork.
 * [apply] applies this candidate.
 */
class MatchCandidateUi(
    val title: String,
    val originalTitle: String?,
    val year: Int?,
    val artwork: ArtworkRef,
    val apply: suspend () -> Unit,
)
