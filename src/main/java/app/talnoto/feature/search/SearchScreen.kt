/*
 * Builds the search screen as one lazy column: a title, the query field, an optional AI playlist
 * card, a no-results notice, and then one section per result type. Each section has a header and
 * keyed rows. The query, results and AI state come from the view model as lifecycle-aware flows,
 * so any new emission rebuilds the list. Videos are split by kind into movies, episodes and other
 * videos, while series come from their own list. The AI card follows the view model's state from
 * idle to loading to done, and the outcome decides which rows appear and whether a retry is
 * offered.
 */
package app.talnoto.feature.search

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.talnoto.core.data.ai.AiPlaylistOutcome
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.NeoTextField
import app.talnoto.core.designsystem.VideoRow
import app.talnoto.core.model.VideoKind

/** Recherche unifiée : saisie libre + résultats par type. Un artiste ou un disque ouvre sa fiche. */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel,
    onOpenAlbum: (String) -> Unit,
    onOpenArtist: (String) -> Unit,
    modifier: Modifier = Modifier,
    /** Ouvre le lecteur vidéo ; sans effet par défaut. */
    onOpenVideo: (String) -> Unit = {},
    /** Ouvre la série (épisodes groupés) ; sans effet par défaut. */
    onOpenSeries: (String) -> Unit = {},
    /** Ouvre la playlist créée par l'IA ; sans effet par défaut. */
    onOpenPlaylist: (String) -> Unit = {},
) {
    // Both values are collected only while the lifecycle is at least started, and each change
    // recomposes the whole column below.
    val query by viewModel.query.collectAsStateWithLifecycle()
    val results by viewModel.results.collectAsStateWithLifecycle()
    // Marge de la barre d'état appliquée ici.
    val statusTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()

    // Every item key carries a type prefix such as "artist-" or "album-", so equal ids in
    // different sections do not clash. Compose still rejects a duplicate key within one section.
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(top = statusTop, bottom = 24.dp),
    ) {
        item(content = searchTitleItem)
        item {
            NeoTextField(
                value = query,
                onValueChange = viewModel::onQueryChange,
                placeholder = stringResource(R.string.search_placeholder),
                modifier = Modifier.padding(horizontal = 20.dp),
                leadingIcon = TalnoToIcons.search,
            )
        }

        // Playlist IA depuis la phrase saisie, affichée dès que la requête n'est pas vide et que l'IA est disponible.
        if (query.isNotBlank() && viewModel.aiAvailable) {
            // The fixed key keeps the card's item identity stable while the query text changes
            // underneath it.
            item(key = "ai-playlist") { AiPlaylistSection(viewModel, query, onOpenPlaylist) }
        }

        // The notice needs a non-blank query, so an empty field shows only the title and the
        // input, with no "nothing found" message.
        if (query.isNotBlank() && results.isEmpty) {
            item(content = noResultsItem)
        }

        if (results.artists.isNotEmpty()) {
            item(content = artistsHeaderItem)
            // The row renderer is built once per pass and then called for each index, so the key
            // lambda reads the list by position instead of by element.
            val artistItem = SearchArtistItem(results.artists, onOpenArtist)
            items(results.artists.size, key = { "artist-${results.artists[it].id}" }) { artistItem(this, it) }
        }
        if (results.albums.isNotEmpty()) {
            item(content = albumsHeaderItem)
            val albumItem = SearchAlbumItem(results.albums, onOpenAlbum)
            items(results.albums.size, key = { "album-${results.albums[it].id}" }) { albumItem(this, it) }
        }
        if (results.tracks.isNotEmpty()) {
            item(content = tracksHeaderItem)
            val trackItem = SearchTrackItemContent(results.tracks, viewModel)
            items(results.tracks.size, key = { "track-${results.tracks[it].id}" }) { trackItem(this, it) }
        }
        // Vidéos groupées par type : films, séries, épisodes, autres.
        val videos = results.video.videos
        // Three separate filter passes over the same list; only the Movie, Episode and Other kinds
        // ever reach a section.
        val movies = videos.filter { it.kind == VideoKind.Movie }
        val episodes = videos.filter { it.kind == VideoKind.Episode }
        val others = videos.filter { it.kind == VideoKind.Other }

        val hasMovies = movies.isNotEmpty()
        // Series are taken from results.video.series, not from the filtered videos, so this
        // section does not depend on the three lists above.
        val hasSeries = results.video.series.isNotEmpty()
        val hasEpisodes = episodes.isNotEmpty()
        val hasOtherV = others.isNotEmpty()

        if (hasMovies) {
            item(content = moviesHeaderItem)
            // The click action is remembered against both the callback and the video, so it is
            // only rebuilt when one of them changes.
            items(movies, key = { "movie-${it.id}" }) { v -> VideoRow(v, remember(onOpenVideo, v) { OpenMovieAction(onOpenVideo, v) }) }
        }
        if (hasSeries) {
            item(content = seriesHeaderItem)
            // Series rows are keyed by their key field rather than an id. The episode count sets
            // both the plural form and the number shown, so 1 gives the singular text.
            items(results.video.series, key = { "series-${it.key}" }) { s ->
                ListRow(
                    s.title,
                    pluralStringResource(R.plurals.search_episodes, s.episodeCount, s.episodeCount),
                    remember(onOpenSeries, s) { OpenSeriesAction(onOpenSeries, s) },
                    chevron = true,
                    leading = { SeriesArtworkContent(s)() },
                )
            }
        }
        // Episodes use the generic VideoRow but pass an explicit subtitle built from the series
        // title and the episode code.
        if (hasEpisodes) {
            item(content = episodesHeaderItem)
            // Null parts are dropped: "Show · S1E2", or either part alone.
            items(episodes, key = { "episode-${it.id}" }) { v ->
                VideoRow(
                    v,
                    remember(onOpenVideo, v) { OpenEpisodeAction(onOpenVideo, v) },
                    subtitle = listOfNotNull(v.seriesTitle, v.episodeCode).joinToString(" · "),
                )
            }
        }
        if (hasOtherV) {
            item(content = videoHeaderItem)
            items(others, key = { "video-${it.id}" }) { v -> VideoRow(v, remember(onOpenVideo, v) { OpenOtherVideoAction(onOpenVideo, v) }) }
        }
        if (results.stations.isNotEmpty()) {
            item(content = radioHeaderItem)
            // Unlike the artist and album sections, the station renderer takes no navigation
            // callback from this screen.
            val stationItem = SearchStationItem(results.stations)
            items(results.stations.size, key = { "station-${results.stations[it].id}" }) { stationItem(this, it) }
        }
    }
}

/** Carte « Playlist par IA » dans Recherche : invitation avec la requête, puis progression,
 *  succès (ouvrir + lancer) ou erreur (+ réessayer). */
@Composable
private fun AiPlaylistSection(
    viewModel: SearchViewModel,
    query: String,
    onOpenPlaylist: (String) -> Unit,
) {
    // The AI state is a separate flow from the search results, so the card can move through its
    // states without changing the result lists.
    val state by viewModel.ai.collectAsStateWithLifecycle()
    when (val s = state) {
        // The parent only checks aiAvailable, and this check on aiConfigured picks between a
        // tappable invite and a plain information row. The invite shows the trimmed query, so "
        // jazz " appears as "jazz".
        AiPlaylistState.Idle -> if (viewModel.aiConfigured) {
            ListRow(
                stringResource(R.string.ai_title),
                stringResource(R.string.ai_invite, query.trim()),
                viewModel::createAiPlaylist,
                chevron = true,
            )
        } else {
            // IA non configurée : simple information, sans action.
            ListRow(
                stringResource(R.string.ai_title),
                stringResource(R.string.ai_not_configured),
                null,
            )
        }
        // A null click handler makes the row inert while the request runs.
        AiPlaylistState.Loading -> ListRow(
            stringResource(R.string.ai_loading_title),
            stringResource(R.string.ai_loading_summary),
            null,
            leading = searchProgressIndicator,
        )
        is AiPlaylistState.Done -> when (val o = s.outcome) {
            is AiPlaylistOutcome.Created -> {
                // The plural form is chosen by the number of kept tracks. For 12 kept out of 15
                // suggested, the quantity is 12 and the arguments are 12 and 15.
                ListRow(
                    stringResource(R.string.ai_created_title, o.name),
                    // Résumé pluralisé : pistes retenues / suggérées.
                    pluralStringResource(
                        R.plurals.ai_created_summary,
                        o.trackIds.size,
                        o.trackIds.size,
                        o.suggestedCount,
                    ),
                    { onOpenPlaylist(o.playlistId) },
                    chevron = true,
                )
                // The second row starts playback straight from the returned track ids, without
                // opening the playlist.
                ListRow(
                    stringResource(R.string.ai_play_now),
                    null,
                    { viewModel.playAiPlaylist(o.trackIds) },
                )
            }
            // Échec : message localisé, avec réessayer selon l'erreur.
            else -> {
                // The error row has no action; its text comes from aiErrorText, which picks the
                // message from the outcome.
                ListRow(
                    stringResource(R.string.ai_title),
                    aiErrorText(o),
                    null,
                )
                when (o) {
                    // Only these four outcomes offer a retry. InvalidKey, NotConfigured,
                    // EmptyRequest and NoMatches show the message alone.
                    AiPlaylistOutcome.RateLimited,
                    AiPlaylistOutcome.ModelUnavailable,
                    AiPlaylistOutcome.NetworkError,
                    AiPlaylistOutcome.BadResponse -> ListRow(
                        stringResource(R.string.ai_retry),
                        null,
                        viewModel::createAiPlaylist,
                    )
                    else -> Unit
                }
            }
        }
    }
}

/**
 * Maps an outcome to its localized message through an exhaustive when. Created maps to an empty
 * string, and the only caller reaches this function solely with outcomes other than Created.
 */
@Composable
private fun aiErrorText(outcome: AiPlaylistOutcome): String = when (outcome) {
    // Court-circuit « aucune correspondance » : pluralisé avec le N suggéré.
    is AiPlaylistOutcome.NoMatches -> pluralStringResource(R.plurals.ai_no_matches, outcome.suggestedCount, outcome.suggestedCount)
    // The remaining cases are fixed strings with no arguments, one resource for each outcome.
    AiPlaylistOutcome.RateLimited -> stringResource(R.string.ai_rate_limited)
    AiPlaylistOutcome.InvalidKey -> stringResource(R.string.ai_invalid_key)
    AiPlaylistOutcome.ModelUnavailable -> stringResource(R.string.ai_model_unavailable)
    AiPlaylistOutcome.NetworkError -> stringResource(R.string.ai_network_error)
    AiPlaylistOutcome.BadResponse -> stringResource(R.string.ai_bad_response)
    AiPlaylistOutcome.NotConfigured -> stringResource(R.string.ai_not_configured)
    AiPlaylistOutcome.EmptyRequest -> stringResource(R.string.ai_empty_request)
    is AiPlaylistOutcome.Created -> ""
}
