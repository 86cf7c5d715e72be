package app.talnoto.os

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.res.stringResource
import app.talnoto.core.designsystem.LocalArtworkVisibilityScope
import app.talnoto.core.designsystem.NavItem
import app.talnoto.core.designsystem.TalnoToIcons

/**
 * Braced segments are placeholders filled in when a route is built. Code reading the argument must
 * use the same name.
 */
private const val ROUTE_ALBUM = "album/{id}"
private const val ROUTE_ARTIST = "artist/{id}"
private const val ROUTE_CLOUD = "cloud"
private const val ROUTE_DRIVE = "drive"
private const val ROUTE_GENRE = "genre/{name}"
private const val ROUTE_LICENSE = "license"
private const val ROUTE_MATCH_ALBUM = "matchalbum/{id}"
private const val ROUTE_MATCH_MOVIE = "matchmovie/{id}"
/**
 * Series routes take key rather than id, so their argument name differs from the album and movie
 * match routes.
 */
private const val ROUTE_MATCH_SERIES = "matchseries/{key}"
private const val ROUTE_PLAYLIST = "playlist/{id}"
private const val ROUTE_SERIES = "series/{key}"
private const val ROUTE_TRACK = "track/{id}"
private const val ROUTE_VIDEO = "video/{id}"

/** The five top-destination tabs, in bar order. */
val barItems = listOf(
  BarItem(Destination.Home, TalnoToIcons.Home),
  BarItem(Destination.Musica, TalnoToIcons.MusicNote),
  BarItem(Destination.Video, TalnoToIcons.Video),
  BarItem(Destination.Radio, TalnoToIcons.Radio),
  BarItem(Destination.Search, TalnoToIcons.Search),
)

/** Bar entries in order, with their labels resolved from string resources. */
@Composable
fun barNavItems(): List<NavItem> = barItems.map { NavItem(it.route, stringResource(it.label), it.icon) }

// Provides [scope] as the artwork visibility scope to [content].
@Composable
private fun Scoped(scope: AnimatedVisibilityScope, content: @Composable () -> Unit) {
  // Only composables within content see this scope through LocalArtworkVisibilityScope.
  CompositionLocalProvider(
    LocalArtworkVisibilityScope provides scope,
    content = content,
  )
}
