package app.talnoto.feature.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/** Trailing content of an album track row: the badge icons of [badges]. */
@Composable
internal fun trackBadgeRowContent(badges: TrackBadges): @Composable RowScope.() -> Unit =
    { TrackBadgeIcons(badges) }
