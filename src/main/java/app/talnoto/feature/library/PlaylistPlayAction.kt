/*
 * Click action that calls viewModel.play with the stored index.
 */
package app.talnoto.feature.library

internal class PlaylistPlayAction(private val viewModel: PlaylistViewModel, private val index: Int) : () -> Unit {
    override fun invoke() = viewModel.play(index)
}
