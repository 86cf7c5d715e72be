package app.talnoto.feature.library

/** Plays the album track of [row]. */
internal class AlbumPlayAction(private val viewModel: AlbumViewModel, private val row: AlbumRow) : Function0<Unit> {
    /**
     * Only valid for track rows; a disc header row throws ClassCastException here.
     */
    override fun invoke() = viewModel.play((row as AlbumRow.TrackItem).index)
}
