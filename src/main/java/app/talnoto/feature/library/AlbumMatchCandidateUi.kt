/*
 * Holds one album match candidate for display, paired with a suspending action that applies it.
 */
package app.talnoto.feature.library

import app.talnoto.core.model.ArtworkRef

class AlbumMatchCandidateUi(
    val title: String,
    val artist: String,
    val date: String?,
    val trackCount: Int?,
    val artwork: ArtworkRef,
    val apply: suspend () -> Unit,
)
