/*
 * Click action that asks the artist view model to play its index.
 */
package app.talnoto.feature.library

internal class ArtistPlayAction(private val viewModel: ArtistViewModel, private val index: Int) : Function0<Unit> {
    override fun invoke() = viewModel.play(index)
}
