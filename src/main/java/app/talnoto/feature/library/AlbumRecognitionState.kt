/*
 * Models album recognition as idle, in progress, or finished with its outcome carried in Done.
 */
package app.talnoto.feature.library

import app.talnoto.core.data.music.RecognizeOutcome

sealed interface AlbumRecognitionState {
    data object Idle : AlbumRecognitionState
    data object Working : AlbumRecognitionState
    data class Done(
        val outcome: RecognizeOutcome,
    ) : AlbumRecognitionState
}
