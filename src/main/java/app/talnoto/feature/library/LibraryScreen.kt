/*
 * Renders the library as a tabbed screen: albums, artists, songs, genres, favorites and playlists.
 * LibraryScreen collects its data from LibraryViewModel flows and holds the selected tab and every
 * open dialog as local Compose state. Each recomposition draws the title, the tab strip, a sort
 * bar for the albums and songs tabs, and the body of the selected tab. After the column it draws
 * the track menu and any dialog whose state is set. A playlist long-press opens an action dialog
 * whose choices open the rename or delete dialog. albumSortLabel and songSortLabel map sort values
 * to the label resources used by both the sort bar and the sort menu.
 */
package app.talnoto.feature.library

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import app.talnoto.core.designsystem.ActionDialog
import app.talnoto.core.designsystem.AlbumCard
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.ConfirmDialog
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.ListRow
import app.talnoto.core.designsystem.MenuAction
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.NeoTabs
import app.talnoto.core.designsystem.ScreenTitle
import app.talnoto.core.designsystem.TextInputDialog
import app.talnoto.core.designsystem.TrackRow
import app.talnoto.core.designsystem.minTouchTarget
import app.talnoto.core.model.AlbumSort
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.Genre
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track

/**
 * Tab indices must match the order of the tabs list built in LibraryScreen. The sixth label,
 * playlists at index 5, has no constant and is reached through the else branch of the tab switch.
 */
private const val TAB_ALBUMS = 0

private const val TAB_ARTISTS = 1

private const val TAB_SONGS = 2

private const val TAB_GENRES = 3

private const val TAB_FAVORITES = 4

/**
 * Navigation callbacks receive ids, except onOpenGenre, which receives the genre name. Its default
 * does nothing, so genre rows only navigate when a caller passes a handler.
 */
@Suppress("LongMethod")
@Composable
fun LibraryScreen(
    viewModel: LibraryViewModel,
    onOpenAlbum: (String) -> Unit,
    onOpenArtist: (String) -> Unit,
    onOpenPlaylist: (String) -> Unit,
    modifier: Modifier = Modifier,
    onOpenGenre: (String) -> Unit = {},
    initialTab: Int = TAB_ALBUMS,
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. Each
    // value is the latest emission, or the flow's current value when the screen first composes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val albumSort by viewModel.albumSort.collectAsStateWithLifecycle()
    val songSort by viewModel.songSort.collectAsStateWithLifecycle()
    val genres by viewModel.genres.collectAsStateWithLifecycle()
    val favoriteTracks by viewModel.favoriteTracks.collectAsStateWithLifecycle()
    val favoriteAlbums by viewModel.favoriteAlbums.collectAsStateWithLifecycle()
    // rememberSaveable keeps the selected tab across configuration changes and state restoration.
    // initialTab is read only when the state is first created, so later changes to the argument do
    // not move the tab. The dialog flags below use plain remember and are lost on recreation.
    var tab by rememberSaveable { mutableIntStateOf(initialTab) }
    // A non-null track means the track menu is open for that track. The songs and favorites rows
    // set it, and the menu's dismiss clears it.
    var selectedTrack by remember { mutableStateOf<Track?>(null) }
    var showCreatePlaylist by remember { mutableStateOf(false) }
    // The playlist dialogs form a chain. A long-press sets selectedPlaylist, which shows the
    // action dialog. Its actions set renamingPlaylist or deletingPlaylist, and each of those shows
    // its own dialog until dismissed.
    var selectedPlaylist by remember { mutableStateOf<Playlist?>(null) }
    var renamingPlaylist by remember { mutableStateOf<Playlist?>(null) }
    var deletingPlaylist by remember { mutableStateOf<Playlist?>(null) }
    var showSortMenu by remember { mutableStateOf(false) }

    // Position in this list is the tab index passed to NeoTabs, so reordering labels without
    // reordering the TAB_ constants would show one tab's title over another tab's content.
    val tabs =
        listOf(
            stringResource(R.string.lib_tab_albums),
            stringResource(R.string.lib_tab_artists),
            stringResource(R.string.lib_tab_songs),
            stringResource(R.string.lib_tab_genres),
            stringResource(R.string.lib_tab_favorites),
            stringResource(R.string.lib_tab_playlists),
        )

    Column(
        modifier =
            modifier
                .fillMaxSize()
                .statusBarsPadding(),
    ) {
        ScreenTitle(stringResource(R.string.lib_title))
        NeoTabs(tabs = tabs, selected = tab, onSelect = { tab = it })
        // Sort bar only for albums and songs
        if (tab == TAB_ALBUMS || tab == TAB_SONGS) {
            // The outer condition allows only albums or songs here, so else means the songs tab.
            val sortLabel =
                when (tab) {
                    TAB_ALBUMS -> stringResource(albumSortLabel(albumSort))
                    else -> stringResource(songSortLabel(songSort))
                }
            SortBar(current = sortLabel, onClick = { showSortMenu = true })
        } else {
            // This spacer keeps some gap under the tabs on tabs that have no sort bar.
            Box(modifier = Modifier.height(8.dp))
        }

        when (tab) {
            TAB_ALBUMS -> {
                if (uiState.albums.isEmpty()) {
                    EmptyState(
                        icon = TalnoToIcons.musicNote,
                        title = stringResource(R.string.lib_no_albums_title),
                        message = stringResource(R.string.lib_no_albums_message),
                    )
                } else {
                    // Adaptive columns fit as many 160dp-minimum columns as the width allows. For
                    // example, a 400dp screen leaves 360dp after the 20dp side padding. (360 + 16)
                    // / (160 + 16) gives 2 columns, each stretched to share the space.
                    LazyVerticalGrid(
                        columns = GridCells.Adaptive(160.dp),
                        modifier = Modifier.testTag("albums-grid"),
                        contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // Keying by album id lets the grid keep each card's state when a new sort
                        // order rearranges the list. Lazy layouts require these keys to be unique.
                        items(
                            items = uiState.albums,
                            key = { album -> album.id },
                        ) { album ->
                            AlbumCard(
                                album = album,
                                size = 160.dp,
                                onClick = { onOpenAlbum(album.id) },
                            )
                        }
                    }
                }
            }

            TAB_ARTISTS -> {
                if (uiState.artists.isEmpty()) {
                    EmptyState(
                        icon = TalnoToIcons.musicNote,
                        title = stringResource(R.string.lib_no_artists_title),
                        message = stringResource(R.string.lib_no_artists_message),
                    )
                } else {
                    LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                        items(
                            items = uiState.artists,
                            key = { artist -> artist.id },
                        ) { artist ->
                            ArtistRow(
                                name = artist.name,
                                meta =
                                    pluralStringResource(
                                        R.plurals.lib_albums,
                                        artist.albumCount,
                                        artist.albumCount,
                                    ),
                                artwork = artist.artwork,
                                onClick = { onOpenArtist(artist.id) },
                            )
                        }
                    }
                }
            }

            TAB_SONGS -> {
                // The paging items are collected only while this branch is composed. Leaving the
                // songs tab drops them, and returning starts a fresh collection.
                val songs = viewModel.songs.collectAsLazyPagingItems()
                // itemCount is also 0 while the first page loads or after it failed, so the empty
                // state waits for a finished load.
                if (songs.itemCount == 0 && songs.loadState.refresh is LoadState.NotLoading) {
                    EmptyState(
                        icon = TalnoToIcons.musicNote,
                        title = stringResource(R.string.lib_no_songs_title),
                        message = stringResource(R.string.lib_no_songs_message),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.testTag("songs-list"),
                        contentPadding = PaddingValues(bottom = 24.dp),
                    ) {
                        // Rows are created by count, and itemKey asks the pager for each loaded
                        // item's id. Slots that are not loaded yet get a default key.
                        items(
                            count = songs.itemCount,
                            key = songs.itemKey { it.id },
                        ) { index ->
                            val track = songs[index]
                            // A null entry is a placeholder for an unloaded position and draws
                            // nothing until its page arrives.
                            if (track != null) {
                                TrackRow(
                                    track = track,
                                    onClick = {
                                        viewModel.playFrom(songs.itemSnapshotList.items, track)
                                    },
                                    onMenu = { selectedTrack = track },
                                )
                            }
                        }
                    }
                }
            }

            TAB_GENRES -> {
                if (genres.isEmpty()) {
                    EmptyState(
                        icon = TalnoToIcons.musicNote,
                        title = stringResource(R.string.lib_no_genres_title),
                        message = stringResource(R.string.lib_no_genres_message),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.testTag("genres-list"),
                        contentPadding = PaddingValues(bottom = 24.dp),
                    ) {
                        // Each genre row is keyed by its name in lower case, so the key does not
                        // change when only the capitalization of a name does.
                        items(
                            items = genres,
                            key = { it.name.lowercase() },
                        ) { genre ->
                            GenreRow(genre = genre, onClick = { onOpenGenre(genre.name) })
                        }
                    }
                }
            }

            TAB_FAVORITES -> {
                // The empty state needs both lists to be empty. Otherwise each section below is
                // added only when its own list has entries, so one section can appear alone.
                if (favoriteTracks.isEmpty() && favoriteAlbums.isEmpty()) {
                    EmptyState(
                        icon = TalnoToIcons.favoriteOutline,
                        title = stringResource(R.string.lib_no_favorites_title),
                        message = stringResource(R.string.lib_no_favorites_message),
                    )
                } else {
                    LazyColumn(
                        modifier = Modifier.testTag("favorites-list"),
                        contentPadding = PaddingValues(bottom = 24.dp),
                    ) {
                        if (favoriteAlbums.isNotEmpty()) {
                            // The fixed string keys for headers and the album strip share one key
                            // space with the "fav-" track keys of this column.
                            item(key = "fav-albums-title") {
                                Text(
                                    text = stringResource(R.string.lib_favorite_albums),
                                    modifier = Modifier.padding(start = 20.dp, top = 8.dp, bottom = 12.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = TalnoToType.rowTitle.copy(fontWeight = FontWeight.SemiBold),
                                )
                            }
                            // The horizontal album strip is a single item of the vertical list.
                            // Its cards are keyed inside the LazyRow's own scope, separate from
                            // the column's keys.
                            item(key = "fav-albums") {
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 20.dp),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                ) {
                                    items(
                                        items = favoriteAlbums,
                                        key = { it.id },
                                    ) { album ->
                                        AlbumCard(
                                            album = album,
                                            size = 140.dp,
                                            onClick = { onOpenAlbum(album.id) },
                                        )
                                    }
                                }
                            }
                        }

                        if (favoriteTracks.isNotEmpty()) {
                            item(key = "fav-tracks-title") {
                                Text(
                                    text = stringResource(R.string.lib_favorite_tracks),
                                    modifier = Modifier.padding(start = 20.dp, top = 24.dp, bottom = 12.dp),
                                    color = MaterialTheme.colorScheme.onSurface,
                                    style = TalnoToType.rowTitle.copy(fontWeight = FontWeight.SemiBold),
                                )
                            }
                            // Track keys get a "fav-" prefix, so a track with id t1 has the key
                            // fav-t1 in this column.
                            itemsIndexed(
                                items = favoriteTracks,
                                key = { _, track -> "fav-${track.id}" },
                            ) { _, track ->
                                TrackRow(
                                    track = track,
                                    onClick = { viewModel.playFrom(favoriteTracks, track) },
                                    onMenu = { selectedTrack = track },
                                )
                            }
                        }
                    }
                }
            }

            else -> {
                // This branch handles index 5, the playlists tab, and any other tab value. It has
                // no empty state because the "new playlist" row is always present.
                LazyColumn(contentPadding = PaddingValues(bottom = 24.dp)) {
                    item(key = "new") {
                        ListRow(
                            title = stringResource(R.string.lib_new_playlist),
                            subtitle = null,
                            onClick = { showCreatePlaylist = true },
                            leading = { NeoIcon(icon = TalnoToIcons.add, contentDescription = null) },
                        )
                    }
                    // The row gets a null onClick so that both clicks come from combinedClickable.
                    // A tap opens the playlist and a long-press selects it for the action dialog.
                    items(
                        items = uiState.playlists,
                        key = { playlist -> playlist.id },
                    ) { playlist ->
                        ListRow(
                            title = playlist.name,
                            subtitle =
                                pluralStringResource(
                                    R.plurals.lib_tracks,
                                    playlist.trackCount,
                                    playlist.trackCount,
                                ),
                            onClick = null,
                            modifier =
                                Modifier.combinedClickable(
                                    onLongClick = { selectedPlaylist = playlist },
                                    onClick = { onOpenPlaylist(playlist.id) },
                                ),
                        )
                    }
                }
            }
        }
    }

    // This sits outside the Column and is called on every recomposition with the current
    // selection, which may be null. Dismissing it clears the selection.
    TrackMenuHost(
        track = selectedTrack,
        viewModel = viewModel,
        onDismiss = { selectedTrack = null },
    )

    // The menu lists the albums sorts when the albums tab is selected and the song sorts
    // otherwise. The sort bar that opens it only appears on those two tabs.
    if (showSortMenu) {
        val sortTitle = stringResource(R.string.lib_sort_title)
        val actions =
            if (tab == TAB_ALBUMS) {
                AlbumSort.entries.map { sort ->
                    val prefix = if (sort == albumSort) "✓ " else ""
                    MenuAction(
                        label = "$prefix${stringResource(albumSortLabel(sort))}",
                        onClick = { viewModel.setAlbumSort(sort) },
                    )
                }
            } else {
                SongSort.entries.map { sort ->
                    val prefix = if (sort == songSort) "✓ " else ""
                    MenuAction(
                        label = "$prefix${stringResource(songSortLabel(sort))}",
                        onClick = { viewModel.setSongSort(sort) },
                    )
                }
            }
        // Only onDismiss resets showSortMenu. Whether choosing an action also closes the menu
        // depends on ActionDialog.
        ActionDialog(title = sortTitle, message = null, actions = actions, onDismiss = { showSortMenu = false })
    }

    if (showCreatePlaylist) {
        // The name field starts empty, and the entered text goes straight to createPlaylist.
        TextInputDialog(
            title = stringResource(R.string.lib_new_playlist),
            initialValue = "",
            confirmLabel = stringResource(R.string.lib_create),
            onConfirm = { name -> viewModel.createPlaylist(name) },
            onDismiss = { showCreatePlaylist = false },
        )
    }
    // The dialog's message shows the playlist's track count with the same plural resource as its
    // list row.
    selectedPlaylist?.let { playlist ->
        ActionDialog(
            title = playlist.name,
            message = pluralStringResource(R.plurals.lib_tracks, playlist.trackCount, playlist.trackCount),
            actions =
                listOf(
                    MenuAction(label = "Rinomina", onClick = { renamingPlaylist = playlist }),
                    MenuAction(label = "Elimina", onClick = { deletingPlaylist = playlist }, destructive = true),
                ),
            onDismiss = { selectedPlaylist = null },
        )
    }
    // The rename field is prefilled with the current name. renamePlaylist receives both the
    // playlist and the new text.
    renamingPlaylist?.let { playlist ->
        TextInputDialog(
            title = stringResource(R.string.lib_rename_playlist),
            initialValue = playlist.name,
            confirmLabel = stringResource(R.string.lib_rename),
            onConfirm = { name -> viewModel.renamePlaylist(playlist, name) },
            onDismiss = { renamingPlaylist = null },
        )
    }
    // The confirmation message has the playlist's name inserted. The delete runs only from
    // onConfirm.
    deletingPlaylist?.let { playlist ->
        ConfirmDialog(
            title = stringResource(R.string.lib_delete_playlist_title),
            message = stringResource(R.string.lib_delete_playlist_message, playlist.name),
            confirmLabel = stringResource(R.string.lib_delete),
            onConfirm = { viewModel.deletePlaylist(playlist) },
            onDismiss = { deletingPlaylist = null },
        )
    }
}

/**
 * A right-aligned, tappable label that shows the current sort and opens the sort menu through
 * onClick.
 */
@Composable
private fun SortBar(
    current: String,
    onClick: () -> Unit,
) {
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Clipping before clickable keeps the press ripple inside the rounded shape. The minimum
        // height keeps the tap area at least minTouchTarget tall even though the text is small.
        Row(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(role = Role.Button, onClick = onClick)
                    .defaultMinSize(minHeight = minTouchTarget)
                    .padding(horizontal = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.lib_sort_by, current),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = TalnoToType.support,
            )
            // The right-pointing chevron is turned 90 degrees clockwise so it points down, like a
            // dropdown marker.
            NeoIcon(
                icon = TalnoToIcons.chevronRight,
                contentDescription = null,
                modifier =
                    Modifier
                        .size(16.dp)
                        .rotate(90f),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * The when covers every AlbumSort entry with no else, so adding a sort value fails to compile
 * until a label is chosen here.
 */
@StringRes
fun albumSortLabel(sort: AlbumSort): Int =
    when (sort) {
        AlbumSort.Title -> R.string.sort_title
        AlbumSort.Artist -> R.string.sort_artist
        AlbumSort.Year -> R.string.sort_year
        AlbumSort.RecentlyAdded -> R.string.sort_recently_added
        AlbumSort.Rating -> R.string.sort_rating
    }

/**
 * Shares the title, artist, recently-added and rating resources with the album labels. Only most
 * played is specific to songs.
 */
@StringRes
fun songSortLabel(sort: SongSort): Int =
    when (sort) {
        SongSort.Title -> R.string.sort_title
        SongSort.Artist -> R.string.sort_artist
        SongSort.RecentlyAdded -> R.string.sort_recently_added
        SongSort.MostPlayed -> R.string.sort_most_played
        SongSort.Rating -> R.string.sort_rating
    }

/** An artist of the artists tab: round artwork, name and [meta] under it. */
@Composable
private fun ArtistRow(
    name: String,
    meta: String,
    artwork: ArtworkRef,
    onClick: () -> Unit,
) {
    // The 56dp artwork sits as the row's leading content, and the tap goes straight to the row's
    // onClick.
    ListRow(
        title = name,
        subtitle = meta,
        onClick = onClick,
        leading = { ArtworkImage(artwork, Modifier.size(56.dp), 28.dp) },
    )
}

/** A genre of the genres tab with its album and song counts. */
@Composable
internal fun GenreRow(
    genre: Genre,
    onClick: () -> Unit,
) {
    // Two plural phrases are joined by the lib_two_parts format. For example, a genre with 3
    // albums and 1 track gives the plural albums phrase for 3 and the singular tracks phrase for
    // 1.
    ListRow(
        title = genre.name,
        subtitle =
            stringResource(
                R.string.lib_two_parts,
                pluralStringResource(R.plurals.lib_albums, genre.albumCount, genre.albumCount),
                pluralStringResource(R.plurals.lib_tracks, genre.trackCount, genre.trackCount),
            ),
        onClick = onClick,
    )
}
