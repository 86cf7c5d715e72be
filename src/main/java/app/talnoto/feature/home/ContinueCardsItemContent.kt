/*
 * Composes the ContinueCard for the VideoItem at index in items, binding a click that passes the
 * video's id to onOpenVideo. Changes to scope and index are folded into dirty. shouldExecute then
 * chooses between running the body and skipToGroupEnd. The body sits inside a replace group,
 * bracketed by trace events when tracing is on.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.talnoto.core.model.VideoItem
import kotlin.jvm.functions.Function4

// Lazy list item content: one ContinueCard per video, with a remembered click action.
class ContinueCardsItemContent(
    private val items: List<*>,
    private val onOpenVideo: (String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller left scope's bits 0b0110 at zero, composer.changed decides: 0b0100 if
        // scope differs, else 0b0010.
        if (changed and 0b0110 == 0) {
            dirty =
                (if (composer.changed(
                        scope
                    )
                ) 0b0100 else 0b0010) or changed
        }
        // Index is handled the same way in bits 0b00110000; e.g. an unchanged index adds
        // 0b00010000.
        if (changed and 0b00110000 == 0) {
            dirty =
                dirty or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        // The first argument is false, allowing a skip, only when dirty masked by 0b10010011
        // equals 0b10010010: bit 0 clear, both parameters unchanged and bit 0b10000000 set by the
        // caller.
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
            val video = items[index] as VideoItem
            composer.startReplaceGroup(-1097198775)
            sourceInformation(
                composer,
                "CN(v)*120@7379L21,120@7353L48:HomeScreen.kt#c2giz"
            )
            sourceInformationMarkerStart(composer, -1143771361, "CC(remember):HomeScreen.kt#9igjgp")
            // The action is rebuilt when the callback or the video instance differs; otherwise the
            // stored one is reused.
            val invalid = composer.changed(onOpenVideo) or composer.changedInstance(video)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = OpenVideoAction(onOpenVideo, video)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            ContinueCard(
                video,
                onClick as () -> Unit,
                composer,
                0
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
