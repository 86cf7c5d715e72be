/*
 * Renders one row of a lazy list by reading the Album at index from items and showing an AlbumCard
 * whose click sends that album's id to onOpenAlbum. The caller's changed bits are widened into a
 * dirty mask for scope and index, and the composer decides from that mask whether to skip. A skip
 * jumps to the group end, while a run wraps the work in a replace group, with trace events when
 * tracing is on.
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
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.AlbumCard
import app.talnoto.core.model.Album
import kotlin.jvm.functions.Function4

// Lazy list item content: one AlbumCard per album.
class AlbumsItemContent(
    private val items: List<*>,
    private val onOpenAlbum: (String) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller left both scope bits in 0b0110 at zero, the composer is asked, setting
        // 0b0100 if scope changed and 0b0010 if not.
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
        // Skipping needs bit 0 clear, scope and index unchanged, and caller bit 0b10000000 set;
        // e.g. changed 0b10000000 yields dirty 0b10010010, so the first argument is false.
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
            // Throws if index is outside items or the item is not an Album.
            val album = items[index] as Album
            composer.startReplaceGroup(-2124204994)
            sourceInformation(
                composer,
                "CN(album)*139@8480L25,139@8453L68:HomeScreen.kt#c2giz"
            )
            sourceInformationMarkerStart(composer, -1315447910, "CC(remember):HomeScreen.kt#9igjgp")
            // Plain or rather than || makes both checks run, so each records its value.
            val invalid = composer.changed(onOpenAlbum) or composer.changedInstance(album)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = OpenAlbumAction(onOpenAlbum, album)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            AlbumCard(
                album, onClick as () -> Unit, null, 140f.dp, composer, 3072, 4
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
