package app.talnoto.feature.library

import androidx.compose.runtime.MutableState

/**
 * Stores [index] as the track whose menu is shown.
 */
internal class PlaylistMenuAction(private val index: Int, private val menuIndex: MutableState<Int?>) : () -> Unit {
    /**
     * Stores a position, so the menu is for whichever track holds that index.
     */
    override fun invoke() {
        menuIndex.value = index
    }
}
