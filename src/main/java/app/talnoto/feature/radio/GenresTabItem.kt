/*
 * Draws one genre chip for a lazy list row: it reads the name and key pair at the index, marks the
 * chip selected when the key equals state.selectedGenre, and a click calls selectGenre with that
 * key. It first fills in change bits for scope and index so the composer can skip the row, and it
 * keeps the click lambda in a remembered slot.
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

class GenresTabItem(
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
        // When changed is zero and nothing is new, dirty becomes 0x2 or 0x10, which is 0x12.
        // Masked with 0x93 it stays 0x12, not 0x92, so the row runs.
        if (composer.shouldExecute(dirty and 0x93 != 0x92, dirty and 1)) {
            if (isTraceInProgress()) traceEventStart(
                802480018,
                dirty,
                -1,
                "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
            )
            @Suppress("UNCHECKED_CAST")
            val (genreName, genreKey) = items[index] as Pair<String, String>
            composer.startReplaceGroup(-133018571)
            sourceInformation(composer, "C*113@5228L30,113@5162L97:RadioScreen.kt#ajd1yn")
            val isSelected = genreKey == state.selectedGenre
            sourceInformationMarkerStart(composer, -281383541, "CC(remember):RadioScreen.kt#9igjgp")
            val invalid = composer.changedInstance(viewModel) or composer.changed(genreKey)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, so the first pass always builds the
            // lambda.
            if (invalid || onClick == Composer.Empty) {
                onClick = { viewModel.selectGenre(genreKey) }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            GenreChip(genreName, isSelected, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
