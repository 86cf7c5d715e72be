/*
 * Renders one series entry of a lazy list. It reads items[index] as a Series and formats its
 * episode count through the search_episodes plural resource. It then passes the title, that label,
 * a remembered click callback and a trailing lambda built from SearchScreenSeriesDetails12 to
 * ListRow, with the chevron shown. Before any of that, $dirty folds in whether scope and index
 * changed. The body runs only when shouldExecute allows it; otherwise the group is skipped.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.pluralStringResource
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.model.Series

internal class SearchScreenSeriesItem20(
	private val `$items`: List<Any>,
	private val `$onOpenSeries`: (Series) -> Unit,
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
		// Example: $changed = 0 with scope and index unchanged gives $dirty = 2 or 16 = 18; 18 and
		// 147 is 18, not 146, so the first argument is true.
		if (`$composer`.shouldExecute(`$dirty` and 147 != 146, `$dirty` and 1)) {
			if (isTraceInProgress()) {
				traceEventStart(802480018, `$dirty`, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
			}
			// A non-Series element throws ClassCastException, and an index past the list end
			// throws as well.
			val series = `$items`.get(index) as Series
			`$composer`.startReplaceGroup(-1197225192)
			sourceInformation(`$composer`, "CN(s)*96@5070L79,96@5161L23,97@5232L88,96@5053L268:SearchScreen.kt#ry4irw")
			val supporting = pluralStringResource(
				R.plurals.search_episodes,
				series.episodeCount,
				/* args = */ arrayOf<Any>(series.episodeCount),
				`$composer`,
				0,
			)
			val onOpenSeries = `$onOpenSeries`
			// Reuse the click callback unless the handler or the item changed
			sourceInformationMarkerStart(`$composer`, -1562637610, "CC(remember):SearchScreen.kt#9igjgp")
			// Plain or runs both checks every time, because each changed call stores its value in
			// the composer's slot and the calls must stay in order.
			val invalid = `$composer`.changed(onOpenSeries) or `$composer`.changedInstance(series)
			var remembered = `$composer`.rememberedValue()
			if (invalid || remembered === Composer.Empty) {
				remembered = SearchScreenOpenSeries12(`$onOpenSeries`, series)
				`$composer`.updateRememberedValue(remembered)
			}
			val onClick = remembered as () -> Unit
			sourceInformationMarkerEnd(`$composer`)
			ListRow(
				title = series.title,
				supporting = supporting,
				onClick = onClick,
				leadingContent = null,
				showChevron = true,
				trailingContent = rememberComposableLambda(
					/* key = */ -1673274285,
					/* tracked = */ true,
					/* block = */ SearchScreenSeriesDetails12(series),
					`$composer`,
					54,
				) as Function2<Composer, Int, Unit>,
				`$composer`,
				221184,
				8,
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
