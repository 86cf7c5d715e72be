package app.talnoto.os

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation.NavHostController
import app.talnoto.core.data.license.LicenseState
import app.talnoto.feature.library.AlbumViewModel
import app.talnoto.feature.library.ArtistViewModel
import app.talnoto.feature.library.GenreViewModel
import app.talnoto.feature.library.PlaylistViewModel
import app.talnoto.feature.search.SearchScreen
import app.talnoto.feature.search.SearchViewModel
import app.talnoto.feature.settings.SettingsScreen
import app.talnoto.feature.settings.SettingsViewModel

/**
 * Every result id or name is URI-encoded before it becomes a path segment, so a value containing
 * '/' or '?' still fills a single route argument.
 */
@Composable
private fun SearchDestination(
    graph: AppGraph,
    modifier: Modifier,
    controller: NavHostController,
    withLibrary: @Composable (content: @Composable () -> Unit) -> Unit,
) {
    val vm: SearchViewModel = viewModel(
        factory = viewModelFactory {
            // The initializer runs only when no SearchViewModel is stored yet for this owner.
            // Later recompositions reuse that instance, so it keeps the graph objects it was built
            // with.
            initializer {
                SearchViewModel(
                    library = graph.library,
                    playback = graph.playback,
                    video = graph.videos,
                    aiPlaylists = graph.aiPlaylists,
                )
            }
        },
    )
    // The search screen is shown inside the shared library frame.
    withLibrary {
        SearchScreen(
            vm = vm,
            onSelectAlbum = { id -> controller.navigate("album/${Uri.encode(id)}") },
            onSelectArtist = { name -> controller.navigate("artist/${Uri.encode(name)}") },
            modifier = modifier,
            onSelectGenre = { id -> controller.navigate("genre/${Uri.encode(id)}") },
            onSelectPlaylist = { id -> controller.navigate("playlist/${Uri.encode(id)}") },
            onOpenSettings = { controller.navigate("settings") },
        )
    }
}

@Composable
private fun SettingsDestination(
    graph: AppGraph,
    advanced: Boolean,
    onScan: () -> Unit,
    onLibrary: () -> Unit,
    onRadio: () -> Unit,
    onAppearance: () -> Unit,
    onArtwork: () -> Unit,
    onMetadata: () -> Unit,
    controller: NavHostController,
    modifier: Modifier,
    debug: Boolean,
    onAbout: () -> Unit,
    onFeedback: () -> Unit,
    licenseState: androidx.compose.runtime.State<app.talnoto.core.data.license.LicenseState>,
) {
    val vm: SettingsViewModel = viewModel(
        factory = viewModelFactory {
            // As with search, this runs once per owner, so the graph fields are captured only at
            // first creation.
            initializer {
                SettingsViewModel(
                    scanner = graph.scanner,
                    library = graph.library,
                    video = graph.videos,
                    radio = graph.radio,
                    appearance = graph.appearance,
                    artworkCache = graph.artworkCacheStore,
                    metadataConfigured = graph.metadataConfigured,
                    libraryPreferences = graph.libraryPreferences,
                    navigationDrive = graph.navigationDrive,
                    playbackPreferences = graph.playbackPreferences,
                )
            }
        },
    )
    // launchSingleTop keeps repeated taps from stacking copies of the license screen. onBack pops
    // rather than navigating, so it returns to whatever screen opened settings.
    SettingsScreen(
        vm = vm,
        advanced = advanced,
        onScan = onScan,
        onLibrary = onLibrary,
        onRadio = onRadio,
        onAppearance = onAppearance,
        onArtwork = onArtwork,
        onMetadata = onMetadata,
        onBack = { controller.popBackStack() },
        modifier = modifier,
        debug = debug,
        onAbout = onAbout,
        onFeedback = onFeedback,
        onLicense = { controller.navigate("license") { launchSingleTop = true } },
        licenseSummary = when (val state = licenseState.value) {
            is LicenseState.Trial -> pluralStringResource(
                R.plurals.license_summary_trial,
                state.daysLeft,
                state.daysLeft,
            )
            // This when is used as a value, so it must cover every LicenseState; a new state fails
            // to compile until it is handled here. For Trial, daysLeft is passed twice: once to
            // pick the plural form and once as the format argument, e.g. 1 gives the singular
            // text. Expired gives null instead of a summary.
            LicenseState.Unlocked -> stringResource(R.string.license_summary_unlocked)
            LicenseState.Expired -> null
        },
    )
}

// View model factories for the library detail screens, each keyed by the item id.
private fun albumViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): AlbumViewModel = AlbumViewModel(
    id,
    library = graph.library,
    playback = graph.playback,
    playlistRepository = graph.playlists,
    musicMatches = graph.musicMatches,
    editorial = graph.editorialMetadataProvider,
    userData = graph.userData,
    preferences = graph.libraryPreferences,
    recognizer = graph.albumRecognizer,
)

private fun artistViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): ArtistViewModel = ArtistViewModel(
    id,
    graph.library,
    graph.playback,
    graph.playlists,
)

private fun genreViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): GenreViewModel = GenreViewModel(
    id,
    graph.library,
    graph.playback,
    graph.playlists,
)

private fun playlistViewModel(
    id: String,
    graph: AppGraph,
    extras: CreationExtras,
): PlaylistViewModel = PlaylistViewModel(
    id,
    graph.library,
    graph.playback,
    graph.playlists,
)
