/*
 * Callback that calls reload on the view model each time.
 */
package app.talnoto.feature.cloud

internal class CloudReloadAction(private val viewModel: CloudViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.reload()
    }
}
