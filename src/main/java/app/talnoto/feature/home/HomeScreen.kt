/*
 * Renders the home feed as one vertical lazy list driven by the view model's UI state, which is
 * collected only while the lifecycle is active. A title row with action buttons comes first.
 * Optional hero cards for a featured track and for an album follow, then horizontal shelves for
 * continue watching, recently played, recently added albums, playlists, favourite stations,
 * favourite albums and favourite tracks, each emitted only when its data calls for it. Opening a
 * screen is handed to the caller's callbacks, while tapping a track or station asks the view model
 * to play it directly. A palette taken from the hero artwork tints the background glow and the
 * hero labels.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.talnoto.core.data.video.VideoProgressRules
import app.talnoto.core.designsystem.AlbumCard
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.designsystem.atmosphere
import app.talnoto.core.designsystem.formatDurationHuman
import app.talnoto.core.designsystem.rememberArtworkPalette
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.RadioStation
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind

/**
 * Home screen: a hero card, then horizontal shelves for the library's sections.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onOpenNowPlaying: () -> Unit,
    onOpenAlbum: (albumId: String) -> Unit,
    onOpenSettings: () -> Unit,
    onOpenVideo: (videoId: String) -> Unit,
    onOpenPlaylist: (playlistId: String) -> Unit,
    modifier: Modifier = Modifier,
    onOpenDrive: (() -> Unit)? = null,
    onOpenCloud: (() -> Unit)? = null,
) {
    // Reading through the delegate means every new state emission recomposes the screen, so the
    // hero items and shelves below always reflect the latest snapshot.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Ambient gradient follows the hero track's artwork, else the hero album's.
    val ambient = state.hero?.artwork ?: state.heroAlbum?.artwork
    // The palette supplies the glow behind the whole screen and the accent colour of both hero
    // labels. When neither hero has artwork, a null reference is passed in.
    val palette = rememberArtworkPalette(ambient)
    // This inset goes into the list's content padding rather than onto the list itself, so rows
    // can scroll behind the status bar but the first row starts below it.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // The glow is drawn on the outer box, behind the list, so it stays fixed while the content
    // scrolls over it.
    Box(modifier = modifier.fillMaxSize().atmosphere(palette.glow, 420.dp)) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(top = statusBarTop, bottom = 24.dp),
        ) {
            item {
                ScreenTitle(text = stringResource(R.string.home_title)) {
                    // The cloud and drive buttons appear only when the caller passes a callback
                    // for them. The settings button after them is always shown.
                    if (onOpenCloud != null) {
                        NeoIconButton(
                            icon = TalnoToIcons.cloud,
                            contentDescription = stringResource(R.string.home_open_cloud),
                            onClick = onOpenCloud,
                            modifier = Modifier.testTag("home-open-cloud"),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    if (onOpenDrive != null) {
                        NeoIconButton(
                            icon = TalnoToIcons.drive,
                            contentDescription = stringResource(R.string.home_open_drive),
                            onClick = onOpenDrive,
                            modifier = Modifier.testTag("home-open-drive"),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    // Unlike the optional buttons above, this one has no test tag.
                    NeoIconButton(
                        icon = TalnoToIcons.settings,
                        contentDescription = stringResource(R.string.home_settings),
                        onClick = onOpenSettings,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The featured track card exists only when state.hero is non-null. Its stable key
            // "hero" lets the lazy list keep the item's identity as shelves above or below it come
            // and go.
            state.hero?.let { track ->
                item("hero") {
                    // The whole row is one click target announced as a button, with a spoken click
                    // label. Tapping it opens the now-playing screen rather than starting
                    // playback.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClickLabel = stringResource(R.string.home_open_now_playing),
                                role = Role.Button,
                                onClick = onOpenNowPlaying,
                            )
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ArtworkImage(artwork = track.artwork, modifier = Modifier.size(156.dp), cornerRadius = 16.dp)
                        // With weight 1f the text column takes whatever width is left after the
                        // 156 dp artwork and the 16 dp gap, so long titles ellipsize instead of
                        // pushing the artwork out.
                        Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(
                                stringResource(R.string.home_featured),
                                style = TalnoToType.micro,
                                color = palette.accent,
                            )
                            Text(
                                track.title,
                                modifier = Modifier.padding(top = 4.dp),
                                style = TalnoToType.heroTitle,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                track.artist,
                                modifier = Modifier.padding(top = 4.dp),
                                style = TalnoToType.rowTitle,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                track.album,
                                style = TalnoToType.support,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }

            // Hero album card, labelled as recently added; tapping it opens the album.
            state.heroAlbum?.let { album ->
                item("hero-album") {
                    // This row is also announced as a button, but it has no click label. It passes
                    // the album's id to onOpenAlbum.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(role = Role.Button) { onOpenAlbum(album.id) }
                            .padding(horizontal = 20.dp, vertical = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        ArtworkImage(artwork = album.artwork, modifier = Modifier.size(156.dp), cornerRadius = 16.dp)
                        Column(
                            modifier = Modifier.weight(1f),
                        ) {
                            Text(
                                stringResource(R.string.home_recently_added_label),
                                style = TalnoToType.micro,
                                color = palette.accent,
                            )
                            Text(
                                album.title,
                                modifier = Modifier.padding(top = 4.dp),
                                style = TalnoToType.heroTitle,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                album.artist,
                                modifier = Modifier.padding(top = 4.dp),
                                style = TalnoToType.rowTitle,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // The track count is passed twice: first to pick the plural form, then
                            // as the format argument shown in the text.
                            Text(
                                pluralStringResource(R.plurals.home_tracks, album.trackCount, album.trackCount),
                                style = TalnoToType.support,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                            )
                        }
                    }
                }
            }

            if (state.continueWatching.isNotEmpty()) {
                // Headers are emitted only alongside a non-empty shelf, so missing sections leave
                // no empty gaps in the column.
                item(content = continueWatchingHeader)
                // Each shelf is a nested LazyRow inside a single list item, so the whole row
                // scrolls vertically as one unit and its cards scroll horizontally.
                item {
                    LazyRow(
                        modifier = Modifier.testTag("continue-watching"),
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // Keys come from the item ids, so ids must be unique within this list,
                        // because lazy layouts reject duplicate keys. Keys also let Compose keep
                        // each card's state when the list is reordered.
                        items(state.continueWatching, key = { it.id }) { video ->
                            ContinueCard(item = video, onClick = { onOpenVideo(video.id) })
                        }
                    }
                }
            }

            if (state.recentlyPlayed.isNotEmpty()) {
                item(content = recentlyPlayedHeader)
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // Tapping passes both the tapped track and the whole recentlyPlayed list
                        // to playTrack, so the view model gets the shelf's full contents along
                        // with the chosen track.
                        items(state.recentlyPlayed, key = { it.id }) { track ->
                            Column(
                                modifier = Modifier
                                    .width(140.dp)
                                    .clickable { viewModel.playTrack(track, state.recentlyPlayed) },
                            ) {
                                ArtworkImage(artwork = track.artwork, modifier = Modifier.size(140.dp), cornerRadius = 12.dp)
                                Text(
                                    track.title,
                                    modifier = Modifier.padding(top = 10.dp),
                                    style = TalnoToType.rowTitle, maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                Text(
                                    track.artist,
                                    style = TalnoToType.support,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                )
                            }
                        }
                    }
                }
            }

            // The album shelves here and for favourite albums both reuse AlbumCard and navigate by
            // album id through onOpenAlbum.
            if (state.recentlyAddedAlbums.isNotEmpty()) {
                item(content = recentlyAddedHeader)
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        items(state.recentlyAddedAlbums, key = { it.id }) { album ->
                            AlbumCard(album = album, onClick = { onOpenAlbum(album.id) })
                        }
                    }
                }
            }

            // Playlist cards only navigate; they start no playback from this screen.
            if (state.playlists.isNotEmpty()) {
                item(content = playlistsHeader)
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        items(state.playlists, key = { it.id }) { playlist ->
                            PlaylistCard(playlist = playlist, onClick = { onOpenPlaylist(playlist.id) })
                        }
                    }
                }
            }

            if (state.favoriteStations.isNotEmpty()) {
                item(content = favoriteStationsHeader)
                item {
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        // A station tap goes straight to the view model's playStation, with no
                        // navigation callback involved.
                        items(state.favoriteStations, key = { it.id }) { station ->
                            StationCard(station = station, onClick = { viewModel.playStation(station) })
                        }
                    }
                }
            }

            // The test tag lets UI tests find this shelf. Whether this shelf is present also
            // decides the favourites section below.
            if (state.favoriteAlbums.isNotEmpty()) {
                item(content = favoriteAlbumsHeader)
                item {
                    LazyRow(
                        modifier = Modifier.testTag("favorite-albums"),
                        contentPadding = PaddingValues(horizontal = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                    ) {
                        items(state.favoriteAlbums, key = { it.id }) { album ->
                            AlbumCard(album = album, onClick = { onOpenAlbum(album.id) })
                        }
                    }
                }
            }

            // There are three cases. If favorites has tracks, the header and a track shelf are
            // shown. If favorites is empty but favoriteAlbums is not, the whole section is skipped
            // and the album shelf above stands in for it. If both lists are empty, the header
            // appears with a "no favourites" message, so the screen never silently omits
            // favourites.
            if (state.favorites.isNotEmpty() || state.favoriteAlbums.isEmpty()) {
                item(content = favoritesHeader)
                item {
                    // The message branch is reached only when both favourite lists are empty,
                    // given the condition above.
                    if (state.favorites.isEmpty()) {
                        Text(
                            stringResource(R.string.home_no_favorites),
                            modifier = Modifier.padding(horizontal = 20.dp),
                            style = TalnoToType.support,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    } else {
                        LazyRow(
                            contentPadding = PaddingValues(horizontal = 20.dp),
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                        ) {
                            // As with recently played, the tapped track goes to playTrack together
                            // with the whole favourites list.
                            items(state.favorites, key = { it.id }) { track ->
                                Column(
                                    modifier = Modifier
                                        .width(140.dp)
                                        .clickable { viewModel.playTrack(track, state.favorites) },
                                ) {
                                    ArtworkImage(artwork = track.artwork, modifier = Modifier.size(140.dp), cornerRadius = 12.dp)
                                    Text(
                                        track.title,
                                        modifier = Modifier.padding(top = 10.dp),
                                        style = TalnoToType.rowTitle, maxLines = 1,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Text(
                                        track.artist,
                                        style = TalnoToType.support,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        maxLines = 1,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds one 220 dp wide card with a 16:9 thumbnail, a thin resume-progress bar drawn over its
 * bottom edge, a caption, and the remaining time.
 */
@Composable
private fun ContinueCard(item: VideoItem, onClick: () -> Unit) {
    // Progress and remaining time come from the effective resume position, clamped to the duration.
    val resume = VideoProgressRules.effectiveResume(item.userData, item.durationMs)
    // A duration of zero or less yields 0 instead of dividing by it. Example: a 3,600,000 ms video
    // resumed at 900,000 ms gives 0.25, so the coloured bar fills a quarter of the thumbnail's
    // width.
    val progress = if (item.durationMs > 0) (resume.toFloat() / item.durationMs).coerceIn(0f, 1f) else 0f
    Column(
        modifier = Modifier.width(220.dp).clickable(onClick = onClick),
    ) {
        // Children of a Box are drawn in order, so the bar declared after the artwork paints on
        // top of the image.
        Box {
            ArtworkImage(
                artwork = item.artwork,
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                cornerRadius = 12.dp,
            )
            // Resume progress bar along the bottom edge of the thumbnail.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .height(3.dp)
                    .background(Color.Black.copy(alpha = 0.5f)),
            ) {
                // fillMaxWidth(progress) sizes the coloured fill as a fraction of the dark 3 dp
                // track, and the track itself always spans the full width.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(progress)
                        .height(3.dp)
                        .background(MaterialTheme.colorScheme.primary),
                )
            }
        }
        // Episodes show the series title and episode code instead of the item title.
        val caption = if (item.kind == VideoKind.Episode) {
            // Null parts are dropped before joining. Both present gives title, separator and code.
            // One present gives just that part with no separator. Neither present gives an empty
            // caption.
            listOfNotNull(item.seriesTitle, item.episodeCode).joinToString(" · ")
        } else {
            item.title
        }
        Text(
            caption,
            modifier = Modifier.padding(top = 10.dp),
            style = TalnoToType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis,
        )
        // The remaining time is floored at zero, so a resume point past the end shows zero rather
        // than a negative value. Example: 3,600,000 minus 900,000 is 2,700,000 ms, which
        // formatDurationHuman turns into readable text.
        Text(
            stringResource(R.string.home_remaining, formatDurationHuman((item.durationMs - resume).coerceAtLeast(0L))),
            style = TalnoToType.support,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
    }
}

/**
 * Declared internal, so this card is visible anywhere in the module, not just in this file.
 */
@Composable
internal fun PlaylistCard(playlist: Playlist, onClick: () -> Unit) {
    // Cover derived from the hash of the playlist id, with a queue icon on top.
    Column(modifier = Modifier.width(140.dp).clickable(onClick = onClick)) {
        Box(modifier = Modifier.size(140.dp)) {
            // String.hashCode is deterministic, so the same playlist id always maps to the same
            // artwork reference across recompositions and launches. Distinct ids may still collide
            // and share a cover.
            ArtworkImage(artwork = ArtworkRef(playlist.id.hashCode()), modifier = Modifier.size(140.dp), cornerRadius = 12.dp)
            Box(modifier = Modifier.size(140.dp), contentAlignment = Alignment.Center) {
                // The icon has a null content description because the playlist name and track
                // count below already label the card for accessibility.
                Icon(TalnoToIcons.queue, null, tint = Color.White.copy(alpha = 0.85f))
            }
        }
        Text(playlist.name, modifier = Modifier.padding(top = 10.dp), style = TalnoToType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // As in the hero album card, the count both chooses the plural form and fills the format
        // argument.
        Text(pluralStringResource(R.plurals.home_tracks, playlist.trackCount, playlist.trackCount), style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
    }
}

/**
 * A 140 dp station tile matching the track and playlist tiles, so shelves of different kinds line
 * up visually.
 */
@Composable
internal fun StationCard(station: RadioStation, onClick: () -> Unit) {
    Column(modifier = Modifier.width(140.dp).clickable(onClick = onClick)) {
        ArtworkImage(artwork = station.artwork, modifier = Modifier.size(140.dp), cornerRadius = 12.dp)
        Text(station.name, modifier = Modifier.padding(top = 10.dp), style = TalnoToType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A station with no country shows a generic live-radio label, so the second line is never
        // empty.
        Text(station.country ?: stringResource(R.string.home_live_radio), style = TalnoToType.support, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
    }
}
