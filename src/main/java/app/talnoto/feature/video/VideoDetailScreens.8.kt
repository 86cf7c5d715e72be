/*
 * Renders one series episode as a card-wrapped row in a lazy list. The row's label is the item's
 * own episode code or else a number built from its position. It is marked watched when the watch
 * state says so, and it can only be tapped when the item has a source reference, which is passed
 * to the play callback.
 */
package app.talnoto.feature.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Series

@Composable
fun LazyItemScope.seriesEpisodeRowItem(
    index: Int,
    item: VideoItem,
    series: Series,
    palette: ArtworkPalette,
    onPlay: (VideoSourceRef) -> Unit,
) {
    // Read once into a local so the enabled flag and the click handler see the same value; when it
    // is null the row is disabled and a click does nothing.
    val sourceRef = item.sourceRef
    SectionCard(padding = 12.dp, modifier = Modifier.fillMaxWidth()) {
        // Without an episode code, index 4 gives "05", while index 99 gives "100" because padStart
        // only pads and never truncates.
        EpisodeRow(
            code = item.episodeCode ?: "${index + 1}".padStart(2, '0'),
            title = episodeTitle(item),
            // No per-episode remaining time or progress is shown here.
            remaining = null,
            progress = 0f,
            accent = palette.accent,
            watched = item.watchState == WatchState.Watched,
            enabled = sourceRef != null,
            modifier = Modifier.testTag("series-episode-row-$index"),
            onClick = { sourceRef?.let(onPlay) },
        )
    }
}
