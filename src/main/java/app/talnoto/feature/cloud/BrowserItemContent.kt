/*
 * Draws the row for one list index, looking its entry up in items by that index.
 */
package app.talnoto.feature.cloud

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import app.talnoto.core.data.cloud.CloudEntry

class BrowserItemContent(
    private val items: List<CloudEntry>,
    private val state: CloudUiState,
    private val viewModel: CloudViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // Folders never show as playing, even when their id matches playingFileId; tapping a
        // folder opens it, while tapping a file plays it.
        EntryRow(
            entry = entry,
            playing = !entry.isFolder && state.playingFileId == entry.id,
            onClick = {
                if (entry.isFolder) viewModel.openFolder(entry) else viewModel.play(entry)
            },
        )
    }
}
