/*
 * Renders a video entry of a lazy list with a subtitle. items[index] is read as a VideoItem and
 * passed to VideoRow, along with a subtitle joined from its series title and episode code and a
 * remembered SearchScreenOpenVideo14 click callback. $dirty folds in whether scope and index
 * changed. When shouldExecute declines, skipToGroupEnd keeps the previous output and nothing is
 * read from items.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.talnoto.core.designsystem.VideoRow
import app.talnoto.core.model.VideoItem

internal class SearchScreenVideoItem24(
	private val `$items`: List<Any>,
	private val `$onOpenVideo`: (VideoItem) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
	override operator fun invoke(
		scope: LazyItemScope,
		index: Int,
		`$composer`: Composer,
		`$changed`: Int,
	) {
		var `$dirty` = `$changed`
		sourceInformation(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
		if (`$changed` and 6 == 0) {
			`$dirty` = `$changed` or if (`$composer`.changed(scope)) 4 else 2
		} else {
			`$dirty` = `$changed`
		}
		if (`$changed` and 48 == 0) {
			`$dirty` = `$dirty` or if (`$composer`.changed(index)) 32 else 16
		}
		if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
			if (isTraceInProgress()) {
				traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
			}
			// A non-VideoItem element throws ClassCastException, as does reading past the list end
			// with IndexOutOfBoundsException.
			val video = `$items`.get(index) as VideoItem
			`$composer`.startReplaceGroup(-1628837844)
			sourceInformation(`$composer`, "CN(v)*102@5555L21,102@5533L120:SearchScreen.kt#ry4irw")
			val onOpenVideo = `$onOpenVideo`
			// Reuse the click callback unless the handler or the item changed
			sourceInformationMarkerStart(`$composer`, -745279212, "CC(remember):SearchScreen.kt#9igjgp")
			// Plain or, not ||, makes both changed calls run every time, so each stores its value
			// in the composer's slot in a fixed order.
			val invalid = `$composer`.changed(onOpenVideo) or `$composer`.changedInstance(video)
			var remembered = `$composer`.rememberedValue()
			if (invalid || remembered === Composer.Empty) {
				remembered = SearchScreenOpenVideo14(`$onOpenVideo`, video)
				`$composer`.updateRememberedValue(remembered)
			}
			val onClick = remembered as () -> Unit
			sourceInformationMarkerEnd(`$composer`)
			// Null parts are dropped before joining. For example, seriesTitle "Alpha" and
			// episodeCode "S1E2" give "Alpha · S1E2", and a null episodeCode gives just "Alpha".
			// Both null give an empty string rather than null.
			VideoRow(
				video = video,
				onClick = onClick,
				modifier = null,
				subtitle = listOfNotNull(
					video.seriesTitle,
					video.episodeCode,
				).joinToString(separator = " \u00b7 "),
				`$composer`,
				0,
				4,
			)
			`$composer`.endReplaceGroup()
			if (isTraceInProgress()) {
				traceEventEnd()
			}
		} else {
			`$composer`.skipToGroupEnd()
		}
	}
}
