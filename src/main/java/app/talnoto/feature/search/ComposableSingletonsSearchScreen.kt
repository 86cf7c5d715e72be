/*
 * Holds fixed, argument-free composable lambdas for the search results list: a screen title, an
 * empty-results message, section headers for each media kind, and a small spinner. Each is a
 * top-level value created once, so callers reuse the same instance every time they pass it as item
 * content. The LazyItemScope receiver lets these be passed straight to lazy-list item blocks.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.designsystem.SectionHeader

/**
 * The title text is read through stringResource, so it follows the current configuration's locale.
 */
internal val searchTitleItem: @Composable LazyItemScope.() -> Unit = {
    ScreenTitle(
        text = stringResource(R.string.search_title),
    )
}

/**
 * Uses 20dp padding on all sides and the muted onSurfaceVariant color, so it reads as secondary
 * text.
 */
internal val noResultsItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.search_no_results),
        modifier = Modifier.padding(20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = TalnoToType.body,
    )
}
/**
 * The eight section headers differ only in their string resource, so a styling change in
 * SectionHeader applies to every section.
 */
internal val artistsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_artists),
    )
}
internal val albumsHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_albums),
    )
}
internal val tracksHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_tracks),
    )
}
internal val moviesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_movies),
    )
}
internal val seriesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_series),
    )
}
internal val episodesHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_episodes),
    )
}
internal val videoHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_video),
    )
}
/**
 * A new media kind needs its own string resource and a value like these.
 */
internal val radioHeaderItem: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(
        text = stringResource(R.string.search_section_radio),
    )
}

// Small spinner shown while a search is running
internal val searchProgressIndicator: @Composable () -> Unit = {
    CircularProgressIndicator(
        modifier = Modifier.size(24.dp),
        strokeWidth = 2.dp,
    )
}
