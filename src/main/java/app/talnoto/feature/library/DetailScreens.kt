/*
 * Builds the album, artist, genre and playlist detail pages in Compose. Each public screen
 * collects its view model's flows with collectAsStateWithLifecycle and gives DetailPage a
 * LazyListScope builder. That builder is null while the album, artist or playlist is absent, and
 * DetailPage then shows an EmptyState instead. GenreScreen always passes a builder. BackBar,
 * DetailHeader, PlayShuffleRow and albumRail supply the shared header, buttons and album rail.
 * Track menus run from remembered state holding the chosen track, or the chosen position on
 * playlists; TrackMenuHost is drawn after the page and clears that state on dismiss.
 */
package app.talnoto.feature.library

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.talnoto.core.data.music.RecognizeOutcome
import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.ConfirmDialog
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.MenuAction
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.StarRating
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.SectionHeader
import app.talnoto.core.designsystem.TextInputDialog
import app.talnoto.core.designsystem.formatDateTime
import app.talnoto.core.designsystem.sharedArtwork
import app.talnoto.core.model.Album
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.Track

// Composable lambdas without captured state, shared by the detail screens.
private val emptyContent: @Composable () -> Unit = {}

/**
 * Header item of the artist's album rail, handed to albumRail as its header. As a top-level value
 * it is the same object on every recomposition.
 */
private val artistAlbumsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_albums))
}

/**
 * Content of the "tracks-title" item that ArtistScreen puts just before the artist's track rows.
 */
private val artistTracksHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_tracks))
}

/**
 * A distinct lambda object from artistAlbumsHeader that renders the same header text.
 */
private val genreAlbumsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_albums))
}

/**
 * A distinct lambda object from artistTracksHeader that renders the same header text.
 */
private val genreTracksHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(stringResource(R.string.detail_section_tracks))
}

/**
 * Content of the playlist rename TextButton, typed with a RowScope receiver because TextButton
 * takes its content as a RowScope lambda.
 */
private val renameLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.lib_rename))
}

/**
 * Content of the playlist delete TextButton; it opens the confirm dialog through the deleting flag
 * in PlaylistScreen.
 */
private val deleteLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.lib_delete))
}

/**
 * Body of the single "empty" item that PlaylistScreen shows in place of track rows when the
 * playlist has no tracks.
 */
private val emptyPlaylistText: @Composable LazyItemScope.() -> Unit = {
    Text(
        stringResource(R.string.detail_playlist_empty),
        modifier = Modifier.padding(20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = TalnoToType.support,
    )
}

/** Back control followed by a single-line title. */
@Composable
internal fun BackBar(title: String, onBack: () -> Unit) {
    // statusBarsPadding keeps the row below the status bar inset, and the extra 4dp pads all four
    // sides.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Tapping the arrow calls onBack; the string resource is its content description.
        NeoIconButton(TalnoToIcons.ArrowBack, stringResource(R.string.detail_back), onBack)
        // weight(1f) gives the title all width left after the button, and maxLines = 1 cuts a long
        // title to one line.
        Text(
            text = title,
            style = TalnoToType.label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            modifier = Modifier.weight(1f).padding(start = 4.dp),
        )
    }
}

/** Heading over the tracks of one disc of a multi-disc album. */
@Composable
internal fun DiscHeader(disc: Int) {
    // The disc number is the format argument of lib_disc_header, so disc 2 fills that string with
    // 2.
    SectionHeader(stringResource(R.string.lib_disc_header, disc))
}

/** Artwork, title and a line under it, centred at the top of a detail page. */
@Composable
private fun DetailHeader(
    artwork: ArtworkRef,
    title: String,
    subtitle: String?,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 16.dp,
) {
    // The outer column fills the width and centres its children; the caller's modifier is applied
    // to the artwork, not to this column.
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The caller's modifier, such as sharedArtwork, comes first in the chain; then the image
        // takes 56% of the column width and is made square. A 360dp-wide column less 40dp of
        // padding is 320dp, giving roughly 179dp artwork.
        ArtworkImage(artwork, modifier.fillMaxWidth(0.56f).aspectRatio(1f), cornerRadius)
        Text(
            text = title,
            modifier = Modifier.padding(top = 20.dp),
            style = TalnoToType.heroTitle,
            textAlign = TextAlign.Center,
        )
        // A null subtitle drops the line entirely; an empty string still draws an empty Text.
        if (subtitle != null) {
            Text(
                text = subtitle,
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Play from the first track and shuffle, side by side. */
@Composable
private fun PlayShuffleRow(onPlay: () -> Unit, onShuffle: () -> Unit) {
    // Both buttons take weight(1f), so they split the width equally after the 12dp gap.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Play is primary and shuffle is Secondary style, so play stands out.
        NeoButton(stringResource(R.string.detail_play), onPlay, Modifier.weight(1f), icon = TalnoToIcons.play)
        NeoButton(
            stringResource(R.string.detail_shuffle),
            onShuffle,
            Modifier.weight(1f),
            icon = TalnoToIcons.shuffle,
            style = NeoButtonStyle.Secondary,
        )
    }
}

/** The item content of the compiled list lambdas, typed as the composable content the list takes. */
@Suppress("UNCHECKED_CAST")
private fun itemContent(content: Any): @Composable LazyItemScope.(Int) -> Unit =
    content as @Composable LazyItemScope.(Int) -> Unit

/**
 * A detail page: the back bar over [content] as a list tagged [tag], or over the missing-item state
 * when [content] is null.
 */
@Composable
private fun DetailPage(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier,
    tag: String,
    @StringRes missingTitle: Int,
    @StringRes missingMessage: Int,
    content: (LazyListScope.() -> Unit)?,
) {
    // The caller's modifier is applied here, and the column fills the space it is given.
    Column(modifier = modifier.fillMaxSize()) {
        BackBar(title, onBack)
        // A null builder means the item was not found, and the screen's missing title and message
        // are shown under the back bar.
        if (content == null) {
            EmptyState(icon = TalnoToIcons.musicNote, title = stringResource(missingTitle), message = stringResource(missingMessage))
        } else {
            // The test tag names the list per screen, and 32dp of bottom padding leaves room after
            // the last item.
            LazyColumn(modifier = Modifier.fillMaxSize().testTag(tag), contentPadding = PaddingValues(bottom = 32.dp), content = content)
        }
    }
}

/** The albums of an artist or a genre as a rail under [header], drawn by the compiled item [content]. */
private fun LazyListScope.albumRail(
    header: @Composable LazyItemScope.() -> Unit,
    count: Int,
    key: (Int) -> Any,
    contentType: (Int) -> Any?,
    content: Any,
) {
    // The rail is always two items with fixed keys, "albums-title" and "albums". Keys must be
    // unique in a lazy list, so albumRail can be added only once per list.
    item(key = "albums-title", content = header)
    // The whole rail is a single item of the outer list, holding a horizontal LazyRow that scrolls
    // on its own.
    item(key = "albums") {
        LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // key and contentType get the row index; the content is typed for items() through
            // itemContent.
            items(count = count, key = key, contentType = contentType, itemContent = itemContent(content))
        }
    }
}

/**
 * Album page: cover, play and shuffle, rating and favourite, identification, the tracks by disc,
 * then about, info, credits, notes and source. Edited notes are saved when the page leaves.
 */
@Composable
fun AlbumScreen(
    viewModel: AlbumViewModel,
    onBack: () -> Unit,
    onOpenTrack: (String) -> Unit,
    modifier: Modifier = Modifier,
    onOpenArtist: (String) -> Unit = {},
    onOpenMatch: (String) -> Unit = {},
) {
    val album by viewModel.album.collectAsStateWithLifecycle()
    val match by viewModel.albumMatch.collectAsStateWithLifecycle()
    val arranged by viewModel.arranged.collectAsStateWithLifecycle()
    val tracks by viewModel.tracks.collectAsStateWithLifecycle()
    val editorial by viewModel.editorialInfo.collectAsStateWithLifecycle()
    val recognition by viewModel.recognition.collectAsStateWithLifecycle()
    val notes by viewModel.notes.collectAsStateWithLifecycle()
    // Kept as the State object rather than delegated, and handed as is to AlbumRowContent; this
    // function never reads its value.
    val nowPlayingId = viewModel.nowPlayingTrackId.collectAsStateWithLifecycle()
    // Holds the track whose menu is open. A row sets it, and TrackMenuHost's onDismiss resets it
    // to null.
    val menuTrack = remember { mutableStateOf<Track?>(null) }
    // The effect below is keyed on Unit and does not restart, so it reads the view model through
    // this State, which always holds the newest one.
    val currentViewModel = rememberUpdatedState(viewModel)
    // Keyed on Unit, so it is set up once when the screen enters the composition and disposed when
    // it leaves; a new viewModel does not restart it.
    DisposableEffect(Unit) { AlbumDisposeEffect(currentViewModel) }
    // The flat list of disc headers and track rows is rebuilt only when arranged changes, not on
    // every recomposition.
    val rows = remember(arranged) { albumRows(arranged.tracks, arranged.numbers) }
    // Resolved once here and passed to each row rather than looked up per row.
    val nowPlayingLabel = stringResource(R.string.track_now_playing)
    // Remembered so the same formatter lambda is passed on every recomposition.
    val formatDate: (Long) -> String = remember { { formatDateTime(it) } }

    // album?.let makes the builder null while the album is missing, which selects DetailPage's
    // empty state.
    DetailPage(
        title = stringResource(R.string.detail_album),
        onBack = onBack,
        modifier = modifier,
        tag = "album-detail",
        missingTitle = R.string.detail_album_missing_title,
        missingMessage = R.string.detail_album_missing_message,
        content = album?.let { current ->
            {
                // The subtitle joins the year and a non-blank artist with " · ": year 1999 with a
                // named artist gives "1999 · <artist>"; no year gives only the artist; neither
                // gives an empty string.
                item(key = "header") {
                    DetailHeader(
                        artwork = current.artwork,
                        title = current.title,
                        subtitle = listOfNotNull(current.year?.toString(), current.artist.takeIf { it.isNotBlank() })
                            .joinToString(" · "),
                        modifier = Modifier.sharedArtwork("album-${current.id}"),
                    )
                }
                // One item holds play and shuffle, the rating row, the identify row (only when
                // canRecognize is true) and the about section (only when albumDescription gives
                // text).
                item(key = "actions") {
                    PlayShuffleRow(onPlay = { viewModel.play() }, onShuffle = viewModel::shuffle)
                    AlbumRatingRow(current, viewModel, onOpenArtist)
                    if (viewModel.canRecognize) {
                        AlbumRecognizeRow(current.id, match?.status, recognition, viewModel, onOpenMatch)
                    }
                    // saveKey includes the album id, so every album gets its own key.
                    albumDescription(editorial)?.let { about ->
                        AlbumSection(stringResource(R.string.album_section_about)) {
                            ExpandableText(text = about, saveKey = "album-about-${current.id}")
                        }
                    }
                }
                // Disc headers are keyed "disc-<n>" and tracks by id. Lazy list keys must be
                // unique across the list, including "header", "actions" and "sections".
                items(
                    count = rows.size,
                    key = AlbumItemsKey({ row ->
                        when (row) {
                            is AlbumRow.DiscHeader -> "disc-${row.disc}"
                            is AlbumRow.TrackItem -> row.track.id
                        }
                    }, rows),
                    contentType = AlbumItemsContentType(AlbumItemsNullContentType, rows),
                ) { index ->
                    AlbumRowContent(rows, index, nowPlayingLabel, viewModel, nowPlayingId, menuTrack)
                }
                // After the tracks, one item stacks the sections: info, credits and source appear
                // only when they have rows, while notes is always drawn.
                item(key = "sections") {
                    val info = albumInfoRows(current, tracks, editorial, match)
                    if (info.isNotEmpty()) {
                        AlbumSection(stringResource(R.string.album_section_info)) { InfoGroup(info) }
                    }
                    // Credits come from the match alone, so they are empty while there is no match
                    // data.
                    val credits = albumCreditRows(match)
                    if (credits.isNotEmpty()) {
                        AlbumSection(stringResource(R.string.album_section_credits)) { InfoGroup(credits) }
                    }
                    // onChange and onSave are remembered per viewModel, so the field gets the same
                    // callbacks until the view model changes.
                    AlbumSection(stringResource(R.string.album_section_notes)) {
                        NotesField(
                            draft = notes.draft,
                            status = notes.status,
                            canSave = notes.canSave,
                            placeholder = stringResource(R.string.album_notes_placeholder),
                            onChange = remember(viewModel) { AlbumNotesChangeRef(viewModel) as (String) -> Unit },
                            onSave = remember(viewModel) { AlbumSaveNotesRef(viewModel) as () -> Unit },
                        )
                    }
                    // Provenance rows format their timestamps with the remembered formatDate.
                    val source = albumProvenanceRows(match, formatDate)
                    if (source.isNotEmpty()) {
                        AlbumSection(stringResource(R.string.album_section_source)) { InfoGroup(source) }
                    }
                }
            }
        },
    )
    // Drawn after the page whether or not the album exists. The track stays null until a row sets
    // menuTrack; only this screen passes onOpenDetail.
    TrackMenuHost(
        track = menuTrack.value,
        viewModel = viewModel,
        onDismiss = { menuTrack.value = null },
        onOpenDetail = onOpenTrack,
    )
}

@Composable
private fun AlbumSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Adds the page's 20dp side inset around Section, matching the other album rows.
    Column(modifier = Modifier.padding(horizontal = 20.dp)) { Section(title, content) }
}

/** The album artist as a link, the album's stars and its favourite heart. */
@Composable
private fun AlbumRatingRow(album: Album, viewModel: AlbumViewModel, onOpenArtist: (String) -> Unit) {
    // Read once, then used for the icon, its description and its tint, so all three agree.
    val favorite = album.userData.favorite
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null from StarRating is dropped, so this row only sets ratings and never clears one.
        StarRating(rating = album.userData.rating, onRatingChange = { it?.let(viewModel::rate) })
        // The artist name takes the space between stars and heart, aligned to the end; tapping it
        // opens the album's artistId.
        Text(
            text = album.artist,
            modifier = Modifier.weight(1f).padding(horizontal = 8.dp).clickable { onOpenArtist(album.artistId) },
            style = TalnoToType.support,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
        // Filled and primary-tinted when favourite, outlined otherwise; the description says which
        // way a tap toggles.
        NeoIconButton(
            icon = if (favorite) TalnoToIcons.favorite else TalnoToIcons.favoriteOutline,
            contentDescription = stringResource(if (favorite) R.string.album_fav_remove else R.string.album_fav_add),
            onClick = viewModel::toggleFavorite,
            tint = if (favorite) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Identify the album (or refresh a confirmed match), open the manual match, and how the last run ended. */
@Composable
private fun AlbumRecognizeRow(
    albumId: String,
    status: MatchStatus?,
    recognition: AlbumRecognitionState,
    viewModel: AlbumViewModel,
    onOpenMatch: (String) -> Unit,
) {
    // Only AutoMatched and ManuallyMatched count as confirmed and turn the action into refresh.
    // NeedsConfirmation, any other status and null keep the identify label.
    val confirmed = status == MatchStatus.AutoMatched || status == MatchStatus.ManuallyMatched
    // Idle shows a note only for NeedsConfirmation, Working shows progress, and Done maps its
    // outcome. For example, Idle with AutoMatched gives null and no line.
    val message = when (recognition) {
        AlbumRecognitionState.Idle -> if (status == MatchStatus.NeedsConfirmation) R.string.music_match_needs_confirmation else null
        AlbumRecognitionState.Working -> R.string.album_recognize_working
        is AlbumRecognitionState.Done -> when (recognition.outcome) {
            is RecognizeOutcome.Matched -> R.string.album_recognize_matched
            is RecognizeOutcome.Refreshed -> R.string.album_recognize_refreshed
            // NeedsChoice and NoResult are matched by equality, Matched and Refreshed by type.
            RecognizeOutcome.NeedsChoice -> R.string.album_recognize_choice
            RecognizeOutcome.NoResult -> R.string.album_recognize_none
        }
    }
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Disabled while recognition is Working, so a run cannot be started again until the
            // current one reports Done or Idle.
            NeoButton(
                text = stringResource(if (confirmed) R.string.album_refresh_action else R.string.album_recognize_action),
                onClick = remember(viewModel) { AlbumRecognizeRef(viewModel) as () -> Unit },
                modifier = Modifier.weight(1f),
                icon = TalnoToIcons.search,
                style = NeoButtonStyle.Tinted,
                enabled = recognition != AlbumRecognitionState.Working,
            )
            // The manual match entry is always offered and opens with the album id, whatever the
            // match status.
            NeoButton(
                text = stringResource(R.string.music_match_entry_action),
                onClick = { onOpenMatch(albumId) },
                modifier = Modifier.weight(1f),
                style = NeoButtonStyle.Secondary,
            )
        }
        // A null message leaves only the button row.
        if (message != null) {
            Text(
                text = stringResource(message),
                modifier = Modifier.padding(top = 8.dp),
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Artist page: the artist's albums as a rail, then every track of theirs. */
@Composable
fun ArtistScreen(
    viewModel: ArtistViewModel,
    onBack: () -> Unit,
    onOpenAlbum: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val artist by viewModel.artist.collectAsStateWithLifecycle()
    val albums by viewModel.albums.collectAsStateWithLifecycle()
    val tracks by viewModel.tracks.collectAsStateWithLifecycle()
    val menuTrack = remember { mutableStateOf<Track?>(null) }
    // artist?.let makes the builder null while the artist is missing, which shows the
    // artist-missing state.
    DetailPage(
        title = stringResource(R.string.detail_artist),
        onBack = onBack,
        modifier = modifier,
        tag = "artist-detail",
        missingTitle = R.string.detail_artist_missing_title,
        missingMessage = R.string.detail_artist_missing_message,
        content = artist?.let { current ->
            {
                // The subtitle joins the plural album count and the plural track count through
                // lib_two_parts; the artwork uses a 200dp corner radius, far above the default
                // 16dp.
                item(key = "header") {
                    DetailHeader(
                        artwork = current.artwork,
                        title = current.name,
                        subtitle = stringResource(
                            R.string.lib_two_parts,
                            pluralStringResource(R.plurals.lib_albums, current.albumCount, current.albumCount),
                            pluralStringResource(R.plurals.lib_tracks, current.trackCount, current.trackCount),
                        ),
                        cornerRadius = 200.dp,
                    )
                    // Play and shuffle share the header item here, unlike the album page's
                    // separate "actions" item.
                    PlayShuffleRow(onPlay = { viewModel.play() }, onShuffle = viewModel::shuffle)
                }
                // The rail is added only when the artist has albums, each keyed by its Album id.
                if (albums.isNotEmpty()) {
                    albumRail(
                        artistAlbumsHeader,
                        albums.size,
                        ArtistItemsKey({ (it as Album).id }, albums),
                        ArtistItemsContentType(
                            ArtistItemsDefaultContentType,
                            albums,
                        ),
                        ArtistAlbumItemContent(albums, onOpenAlbum),
                    )
                }
                // The heading and rows are skipped when there are no tracks; each row is keyed by
                // track id.
                if (tracks.isNotEmpty()) {
                    item(key = "tracks-title", content = artistTracksHeader)
                    items(
                        count = tracks.size,
                        key = ArtistItemsIndexedKey({ _, track -> track.id }, tracks),
                        contentType = ArtistItemsIndexedContentType(tracks),
                    ) { index -> ArtistItemsIndexedContent(tracks, index, viewModel, menuTrack) }
                }
            }
        },
    )
    // No onOpenDetail is passed here, unlike the album page.
    TrackMenuHost(track = menuTrack.value, viewModel = viewModel, onDismiss = { menuTrack.value = null })
}

/** Genre page: the genre's albums as a rail, then its tracks. */
@Composable
fun GenreScreen(
    viewModel: GenreViewModel,
    onBack: () -> Unit,
    onOpenAlbum: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val albums by viewModel.albums.collectAsStateWithLifecycle()
    val tracks by viewModel.tracks.collectAsStateWithLifecycle()
    val menuTrack = remember { mutableStateOf<Track?>(null) }
    // The builder is passed as a trailing lambda and is never null, so this page never shows the
    // missing state; an empty genre shows its header with a zero count.
    DetailPage(
        title = stringResource(R.string.detail_genre),
        onBack = onBack,
        modifier = modifier,
        tag = "genre-detail",
        missingTitle = R.string.lib_no_genres_title,
        missingMessage = R.string.lib_no_genres_message,
    ) {
        item(key = "header") {
            // The artwork comes from the genre name's hashCode, so equal names always give an
            // equal ArtworkRef.
            DetailHeader(
                artwork = ArtworkRef(viewModel.genre.hashCode()),
                title = viewModel.genre,
                subtitle = pluralStringResource(R.plurals.lib_tracks, tracks.size, tracks.size),
            )
            PlayShuffleRow(onPlay = { viewModel.play() }, onShuffle = viewModel::shuffle)
        }
        // The rail appears only when the genre has albums, keyed by Album id.
        if (albums.isNotEmpty()) {
            albumRail(
                genreAlbumsHeader,
                albums.size,
                GenreAlbumKey({ (it as Album).id }, albums),
                GenreAlbumContentType(
                    GenreAlbumDefaultContentType,
                    albums,
                ),
                GenreAlbumItemContent(albums, onOpenAlbum),
            )
        }
        if (tracks.isNotEmpty()) {
            item(key = "tracks-title", content = genreTracksHeader)
            // Rows are keyed by track id; the row content is typed for items() through
            // itemContent.
            items(
                count = tracks.size,
                key = GenreTrackKey({ _, track -> (track as Track).id }, tracks),
                contentType = GenreTrackContentType(tracks),
                itemContent = itemContent(GenreTrackItemContent(tracks, viewModel, menuTrack)),
            )
        }
    }
    // Drawn after the page; menuTrack stays null until a row sets it.
    TrackMenuHost(track = menuTrack.value, viewModel = viewModel, onDismiss = { menuTrack.value = null })
}

/**
 * Playlist page: rename and delete, play and shuffle, and the tracks in order (a track may stand
 * twice, so a row's key joins its position and id). A track's menu also removes it or moves it one
 * place up or down; deleting the playlist leaves the page.
 */
@Composable
fun PlaylistScreen(
    viewModel: PlaylistViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val playlist by viewModel.playlist.collectAsStateWithLifecycle()
    val tracks by viewModel.tracks.collectAsStateWithLifecycle()
    // Holds the position of the row whose menu is open, not the track, because the same track may
    // stand at several positions.
    val menuIndex = remember { mutableStateOf<Int?>(null) }
    // renaming and deleting open the dialogs below; the header's text buttons set them.
    var renaming by remember { mutableStateOf(false) }
    var deleting by remember { mutableStateOf(false) }
    DetailPage(
        title = stringResource(R.string.detail_playlist),
        onBack = onBack,
        modifier = modifier,
        tag = "playlist-detail",
        missingTitle = R.string.detail_playlist_missing_title,
        missingMessage = R.string.detail_playlist_missing_message,
        content = playlist?.let { current ->
            {
                // The artwork comes from the playlist id's hashCode, so a playlist keeps the same
                // artwork when renamed.
                item(key = "header") {
                    DetailHeader(
                        artwork = ArtworkRef(current.id.hashCode()),
                        title = current.name,
                        subtitle = pluralStringResource(R.plurals.lib_tracks, tracks.size, tracks.size),
                    )
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                        TextButton(onClick = { renaming = true }, content = renameLabel)
                        TextButton(onClick = { deleting = true }, content = deleteLabel)
                    }
                    PlayShuffleRow(onPlay = { viewModel.play() }, onShuffle = viewModel::shuffle)
                }
                // An empty playlist gets one "empty" item instead of rows.
                if (tracks.isEmpty()) {
                    item(key = "empty", content = emptyPlaylistText)
                } else {
                    // Index 3 with track id t9 gives "3-t9", so t9 at positions 0 and 4 gets
                    // "0-t9" and "4-t9". Moving a track changes its key.
                    items(
                        count = tracks.size,
                        key = PlaylistItemKey({ index, track -> "$index-${(track as Track).id}" }, tracks),
                        contentType = PlaylistItemContentType(tracks),
                    ) { index -> PlaylistTrackItem(tracks, viewModel, menuIndex, index) }
                }
            }
        },
    )
    // A local copy lets the null checks below smart-cast; neither dialog opens while the playlist
    // is missing.
    val current = playlist
    if (renaming && current != null) {
        // The dialog opens with the current name filled in, and confirming passes the new text to
        // rename.
        TextInputDialog(
            title = stringResource(R.string.lib_rename_playlist),
            initialValue = current.name,
            confirmLabel = stringResource(R.string.lib_rename),
            onConfirm = viewModel::rename,
            onDismiss = { renaming = false },
        )
    }
    // delete() is called before onBack, so the removal is issued before the page is left.
    if (deleting && current != null) {
        ConfirmDialog(
            title = stringResource(R.string.lib_delete_playlist_title),
            message = stringResource(R.string.lib_delete_playlist_message, current.name),
            confirmLabel = stringResource(R.string.lib_delete),
            onConfirm = {
                viewModel.delete()
                onBack()
            },
            onDismiss = { deleting = false },
        )
    }
    // Read once so the menu actions below capture a fixed position.
    val index = menuIndex.value
    // getOrNull gives a null track when the stored position is past the end, for example after
    // tracks shrink. Remove is always offered; move up needs index > 0 and move down needs index <
    // lastIndex. With three tracks, position 0 offers remove and move down, position 2 offers
    // remove and move up, and a single track offers only remove.
    TrackMenuHost(
        track = index?.let(tracks::getOrNull),
        viewModel = viewModel,
        onDismiss = { menuIndex.value = null },
        extra = if (index == null) emptyList() else listOfNotNull(
            MenuAction(stringResource(R.string.detail_remove_from_playlist), { viewModel.removeAt(index) }, destructive = true),
            if (index > 0) MenuAction(stringResource(R.string.detail_move_up), { viewModel.move(index, index - 1) }) else null,
            if (index < tracks.lastIndex) MenuAction(stringResource(R.string.detail_move_down), { viewModel.move(index, index + 1) }) else null,
        ),
    )
}
