package app.talnoto.feature.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.SectionHeader

// Composable lambdas without captured state, shared by the detail screens.
private val emptyContent: @Composable () -> Unit = {}

/**
 * Top-level values are built once per process, so every recomposition receives the same lambda
 * instance rather than a new one.
 */
private val albumsHeaderFirst: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_albums))
}

private val tracksHeaderFirst: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_tracks))
}

/**
 * A distinct lambda object from albumsHeaderFirst that renders the same header text.
 */
private val albumsHeaderSecond: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_albums))
}

/**
 * A distinct lambda object from tracksHeaderFirst that renders the same header text.
 */
private val tracksHeaderSecond: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_tracks))
}

private val renameLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.lib_rename))
}

private val deleteLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.lib_delete))
}

/**
 * The LazyItemScope receiver makes this a list item, so the empty message sits inside the lazy
 * list.
 */
private val emptyPlaylistText: @Composable LazyItemScope.() -> Unit = {
    Text(
        stringResource(R.string.detail_playlist_empty),
        modifier = Modifier.padding(20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = TalnoToType.support,
    )
}
