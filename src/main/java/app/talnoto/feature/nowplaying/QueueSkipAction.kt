package app.talnoto.feature.nowplaying

/** Queue item — tapping a row jumps the player to it. */
internal class QueueSkipAction(
    private val viewModel: NowPlayingViewModel,
    private val index: Int,
) : () -> Unit {
    /**
     * The index is fixed when the action is built, so a reordered queue needs a new action.
     */
    override fun invoke() = viewModel.skipTo(index)
}
