/*
 * Defines the section headers of the Home list. Each header is a lazy item lambda that renders
 * SectionHeader with one string resource, so the list can place a header before its section
 * without writing a new lambda.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.talnoto.core.designsystem.SectionHeader

/**
 * Section header items of the Home list.
 */
internal val continueWatchingHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_continue_watching))
}

/**
 * Each header below follows the same pattern as the continue-watching header and differs only in
 * the string resource it reads.
 */
internal val recentlyPlayedHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_recently_played))
}

internal val recentlyAddedHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_recently_added))
}

internal val playlistsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_playlists))
}

internal val favoriteStationsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_favorite_stations))
}

internal val favoriteAlbumsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_favorite_albums))
}

internal val favoritesHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.home_favorites))
}
