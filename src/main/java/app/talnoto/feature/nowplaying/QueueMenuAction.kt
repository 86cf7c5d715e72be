package app.talnoto.feature.nowplaying

import androidx.compose.runtime.MutableState

/** Marks the queue item at [index] as the one whose menu is shown. */
internal class QueueMenuAction(
    private val index: Int,
    private val menuIndex: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // A single shared state holds the index, so at most one queue menu is open at a time.
        menuIndex.value = index
    }
}
