/*
 * Draws one station row in the search results list: the station at the index is shown by
 * StationRow and flagged as playing when its id equals state.playingStationId. Two remembered
 * lambdas pass play and favorite toggles for that station to the view model. Change bits for scope
 * and index are filled in first, so the composer may skip the row when nothing it depends on is
 * reported changed.
 */
package app.talnoto.feature.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.talnoto.core.model.RadioStation

class SearchTabItem(
    private val items: List<Any?>,
    private val state: RadioUiState,
    private val viewModel: RadioViewModel
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Fill in the change bits for the scope and index when the caller left them unknown
        var dirty = changed
        if (changed and 0x6 == 0) {
            dirty =
                changed or if (composer.changed(scope)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // Suppose a caller passes 0x4 for a changed scope. Only the index test runs, and dirty
        // becomes 0x14. Masked with 0x93 that gives 0x10, not 0x92, so the row runs.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            // Items here must be RadioStation objects; any other element throws
            // ClassCastException.
            val station = items[index] as RadioStation
            composer.startReplaceGroup(1468593819)
            sourceInformation(composer, "CN(station)*90@4300L27,90@4348L37,90@4233L153:RadioScreen.kt#ajd1yn")
            // state is fixed when this object is built, so the flag reflects that snapshot.
            val isPlaying = station.id == state.playingStationId
            sourceInformationMarkerStart(composer, 2125585994, "CC(remember):RadioScreen.kt#9igjgp")
            // changedInstance compares by instance, so a new but equal station object still
            // rebuilds the lambda.
            val playInvalid = composer.changedInstance(viewModel) or composer.changedInstance(station)
            var onPlay = composer.rememberedValue()
            if (playInvalid || onPlay == Composer.Empty) {
                onPlay = { viewModel.play(station) }
                composer.updateRememberedValue(onPlay)
            }
            sourceInformationMarkerEnd(composer)
            // Remembered values are read in slot order, so these two blocks must keep their order.
            sourceInformationMarkerStart(composer, 2125587540, "CC(remember):RadioScreen.kt#9igjgp")
            val favoriteInvalid = composer.changedInstance(viewModel) or composer.changedInstance(station)
            var onToggleFavorite = composer.rememberedValue()
            if (favoriteInvalid || onToggleFavorite == Composer.Empty) {
                onToggleFavorite = { viewModel.toggleFavorite(station) }
                composer.updateRememberedValue(onToggleFavorite)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            StationRow(
                station,
                isPlaying,
                onPlay as () -> Unit,
                onToggleFavorite as () -> Unit,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            // On skip, the row keeps its last output and its stored lambdas.
            composer.skipToGroupEnd()
        }
    }
}
