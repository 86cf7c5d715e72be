/*
 * Builds a no-argument action that calls the view model's playFavorites with the index captured at
 * creation.
 */
package app.talnoto.feature.library

private class PlayFavoritesAction(private val viewModel: LibraryViewModel, private val index: Int) :
    Function0<Unit> {
    override fun invoke() {
        viewModel.playFavorites(index)
    }
}

internal fun playTrackAction(viewModel: LibraryViewModel, index: Int): () -> Unit =
    PlayFavoritesAction(viewModel, index)
