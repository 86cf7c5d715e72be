/*
 * Click action that asks the view model to play at index.
 */
package app.talnoto.feature.library

internal class GenrePlayAction(private val viewModel: GenreViewModel, private val index: Int) : () -> Unit {
    override fun invoke() = viewModel.play(index)
}
