/*
 * Builds one list row by taking the Track at index from items and showing a TrackCard whose click
 * plays it through viewModel. Dirty bits for scope and index decide, via shouldExecute, between
 * composing the body and skipping to the group end. The click action is remembered and replaced
 * only when viewModel, track or state differ. Because the action reads state.value when clicked, a
 * kept action still uses the current recentlyPlayed list.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.TrackCard
import app.talnoto.core.model.Track
import kotlin.jvm.functions.Function4

// Lazy list item content: one TrackCard per recently played track.
class TracksItemContent(
    private val items: List<*>,
    private val viewModel: HomeViewModel,
    private val state: State<HomeUiState>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // Scope bits 0b0110 at zero mean the caller gave no information, so composer.changed sets
        // 0b0100 or 0b0010.
        if (changed and 0b0110 == 0) {
            dirty =
                (if (composer.changed(
                        scope
                    )
                ) 0b0100 else 0b0010) or changed
        }
        if (changed and 0b00110000 == 0) {
            dirty =
                dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // E.g. changed 0b10000000 with scope and index unchanged gives dirty 0b10010010, which
        // matches the pattern and allows a skip.
        if (composer.shouldExecute(
                dirty and 0b10010011 != 0b10010010,
                dirty and 0b0001
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // A non-Track item or an index outside items throws here.
            val track = items[index] as Track
            composer.startReplaceGroup(2134673920)
            sourceInformation(
                composer,
                "CN(track)*129@7890L52,129@7863L95:HomeScreen.kt#c2giz"
            )
            sourceInformationMarkerStart(composer, -2009348712, "CC(remember):HomeScreen.kt#9igjgp")
            // Uses or rather than || so all three comparisons run and record their values.
            val invalid = composer.changedInstance(viewModel) or composer.changedInstance(track) or
                composer.changed(state)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = PlayRecentTrackAction(viewModel, track, state)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            TrackCard(
                track, onClick as () -> Unit, null, 140f.dp, composer, 3072, 4
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
