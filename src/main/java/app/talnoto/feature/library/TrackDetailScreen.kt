/*
 * Renders the detail screen for one track from the view model's UI state, choosing between an
 * empty area while loading, an empty state when there is no track, and a scrolling body otherwise.
 * The body stacks the header, the rating and favourite row, and the info sections. The sections
 * read rows built from the track and state. Every user action goes straight back to a view model
 * method: rate, toggleFavorite, onNotesChange or saveNotes. Expansion of the file path and of the
 * lyrics is kept with saveable state keyed per track, and the notes get one more saveNotes call
 * when the screen leaves composition.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import app.talnoto.core.designsystem.ArtworkImage
import app.talnoto.core.designsystem.EmptyState
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.StarRating
import app.talnoto.core.designsystem.atmosphere
import app.talnoto.core.designsystem.formatDateTime
import app.talnoto.core.designsystem.formatStars
import app.talnoto.core.designsystem.minTouchTarget
import app.talnoto.core.designsystem.rememberArtworkPalette
import app.talnoto.core.model.Lyrics
import app.talnoto.core.model.LyricsSource
import app.talnoto.core.model.Track

/**
 * Detailansicht eines Tracks: Kopfbereich mit Cover und Verweisen, Bewertung und Favorit,
 * darunter die Info-Abschnitte, Notizen und gegebenenfalls der Liedtext.
 */
@Composable
fun TrackDetailScreen(
  viewModel: TrackDetailViewModel,
  onBack: () -> Unit,
  modifier: Modifier = Modifier,
  onOpenAlbum: ((String) -> Unit)? = null,
  onOpenArtist: ((String) -> Unit)? = null,
) {
  // Collects only while the lifecycle is active, and each new state value recomposes the screen.
  val state by viewModel.uiState.collectAsStateWithLifecycle()
  // The effect below is keyed on Unit, so its lambda is created once; reading the view model
  // through updated state makes the dispose call reach the latest instance instead of the first
  // one passed in.
  val currentViewModel by rememberUpdatedState(viewModel)
  DisposableEffect(Unit) {
    // Runs when the screen leaves composition, for example on navigating back, so the view model
    // gets a final saveNotes call.
    onDispose { currentViewModel.saveNotes() }
  }
  val track = state.track
  // With no track the artwork is null; the palette's glow tints the top 420 dp behind the whole
  // screen.
  val palette = rememberArtworkPalette(track?.artwork)
  Column(modifier = modifier.fillMaxSize().atmosphere(palette.glow, height = 420.dp)) {
    BackBar(stringResource(R.string.track_detail_title), onBack)
    // Loading is checked before the null track, so the missing-track message does not appear while
    // data is still arriving.
    when {
      state.isLoading -> {
        // Waehrend des Ladens bleibt der Bereich unter der Leiste leer.
      }
      track == null ->
        EmptyState(
          icon = TalnoToIcons.musicNote,
          title = stringResource(R.string.track_detail_missing_title),
          message = stringResource(R.string.track_detail_missing_message),
        )
      else ->
        Column(
          modifier =
            Modifier.fillMaxSize()
              .verticalScroll(rememberScrollState())
              .navigationBarsPadding()
              .padding(bottom = 32.dp)
        ) {
          Header(track = track, onOpenAlbum = onOpenAlbum, onOpenArtist = onOpenArtist)
          RatingAndFavorite(track = track, model = viewModel)
          Sections(track = track, state = state, model = viewModel)
        }
    }
  }
}

@Composable
private fun Header(
  track: Track,
  onOpenAlbum: ((String) -> Unit)?,
  onOpenArtist: ((String) -> Unit)?,
) {
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    ArtworkImage(
      artwork = track.artwork,
      modifier = Modifier.fillMaxWidth(0.56f).aspectRatio(1f),
      cornerRadius = 16.dp,
    )
    Text(
      text = track.title,
      modifier = Modifier.padding(top = 20.dp),
      style = TalnoToType.heroTitle,
      textAlign = TextAlign.Center,
      maxLines = 3,
      overflow = TextOverflow.Ellipsis,
    )
    // A click lambda is built only when the caller supplied a handler, and it passes the artist id
    // rather than the displayed name; with no handler the name stays plain text.
    LinkText(
      text = track.artist,
      style = TalnoToType.rowTitle,
      onClick = onOpenArtist?.let { open -> { open(track.artistId) } },
    )
    LinkText(
      text = track.album,
      style = TalnoToType.support,
      onClick = onOpenAlbum?.let { open -> { open(track.albumId) } },
    )
  }
}

/**
 * Kuenstler- oder Albumname. Mit [onClick] wird er zum Verweis mit Pfeil und Mindest-Tippflaeche,
 * sonst bleibt er reiner Text. Leere Namen werden nicht angezeigt.
 */
@Composable
private fun LinkText(text: String, style: TextStyle, onClick: (() -> Unit)?) {
  // A blank name renders nothing at all, not even the arrow or the padding.
  if (text.isBlank()) return
  // Clipping comes before clickable so the ripple follows the rounded shape; the minimum touch
  // height is added only in the clickable case, so plain text keeps its natural height.
  val clickable =
    Modifier.clip(RoundedCornerShape(12.dp)).let { base ->
      if (onClick != null) base.clickable(onClick = onClick).defaultMinSize(minHeight = minTouchTarget)
      else base
    }
  Row(
    modifier = clickable.padding(horizontal = 12.dp, vertical = 4.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = text,
      style = style,
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      textAlign = TextAlign.Center,
      maxLines = 2,
      overflow = TextOverflow.Ellipsis,
    )
    if (onClick != null) {
      NeoIcon(
        icon = TalnoToIcons.chevronRight,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
  }
}

@Composable
private fun RatingAndFavorite(track: Track, model: TrackDetailViewModel) {
  val rating = track.userData.rating
  val favorite = track.userData.favorite
  Row(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A null rating from StarRating is dropped, so this row can change a rating but never clears
    // it.
    StarRating(rating = rating, onRatingChange = { it?.let(model::rate) }, modifier = Modifier.offset(x = -9.dp))
    rating?.let {
      // Semantics are cleared so accessibility services do not read this formatted number in
      // addition to the stars.
      Text(
        text = formatStars(it),
        modifier = Modifier.offset(x = -9.dp).clearAndSetSemantics {},
        style = TalnoToType.tech,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
    // The weighted spacer pushes the favourite button to the end of the row.
    Box(modifier = Modifier.weight(1f))
    // The whole touch-target circle is clickable; its click label names the action (add or
    // remove), while the icon's description below names the current state.
    Box(
      modifier =
        Modifier.offset(x = 11.dp)
          .size(minTouchTarget)
          .clip(CircleShape)
          .clickable(
            onClickLabel =
              stringResource(
                if (favorite) R.string.track_detail_fav_remove else R.string.track_detail_fav_add
              ),
            role = Role.Button,
            onClick = model::toggleFavorite,
          ),
      contentAlignment = Alignment.Center,
    ) {
      NeoIcon(
        icon = if (favorite) TalnoToIcons.favorite else TalnoToIcons.favoriteOutline,
        contentDescription =
          stringResource(
            if (favorite) R.string.track_detail_fav_on else R.string.track_detail_fav_off
          ),
        modifier = Modifier.size(24.dp),
        tint =
          if (favorite) MaterialTheme.colorScheme.primary
          else MaterialTheme.colorScheme.onSurfaceVariant,
      )
    }
  }
}

@Composable
private fun Sections(
  track: Track,
  state: TrackDetailUiState,
  model: TrackDetailViewModel,
) {
  // All row lists are rebuilt on every recomposition of this section block.
  val details = trackDetailRows(track, state.albumArtist, state.releaseDate)
  val audio = audioInfoRows(track)
  // Remembered once, so listeningInfoRows receives the same formatter instance on every
  // recomposition.
  val formatDate: (Long) -> String = remember { { formatDateTime(it) } }
  val listening = listeningInfoRows(track, formatDate)
  val filePath = fileLocation(track)
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
  ) {
    // Details disappear when there are no rows, but the listening and notes sections are always
    // shown, even with an empty listening list.
    if (details.isNotEmpty()) {
      Section(title = stringResource(R.string.track_detail_section_details)) {
        InfoGroup(details)
      }
    }
    // Ohne Audiozeilen und ohne Dateipfad faellt der Abschnitt weg.
    if (audio.isNotEmpty() || filePath != null) {
      Section(title = stringResource(R.string.track_detail_section_audio)) {
        InfoGroup(audio)
        // The track id is passed so the path's expansion state is stored per track.
        filePath?.let { FileLocation(it, track.id) }
      }
    }
    Section(title = stringResource(R.string.track_detail_section_listening)) {
      InfoGroup(listening)
    }
    Section(title = stringResource(R.string.track_detail_section_notes)) {
      NotesEditor(state = state, model = model)
    }
    // The lyrics section exists only when the state carries lyrics.
    state.lyrics?.let { lyrics ->
      Section(title = stringResource(R.string.track_detail_section_lyrics)) {
        LyricsBlock(lyrics)
      }
    }
  }
}

/** Gemeinsamer Rahmen der Abschnitte: Ueberschrift und darunter der Inhalt. */
@Composable
internal fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
  Column(modifier = Modifier.fillMaxWidth().padding(top = 24.dp)) {
    DetailSectionLabel(title)
    // Content runs in ColumnScope, so callers can use column-specific modifiers inside a section.
    Column(modifier = Modifier.padding(top = 4.dp), content = content)
  }
}

/**
 * Dateipfad des Tracks, standardmaessig eingeklappt; der Aufklappzustand wird je Track
 * gespeichert.
 */
@Composable
private fun FileLocation(path: String, trackId: String) {
  // Saveable state survives configuration changes; a different trackId starts collapsed again with
  // false.
  var expanded by rememberSaveable(trackId) { mutableStateOf(false) }
  Column(modifier = Modifier.fillMaxWidth()) {
    // The toggle label swaps between show and hide; clipping precedes clickable so the ripple
    // stays rounded, and the minimum height keeps the tap area usable.
    Text(
      text =
        stringResource(
          if (expanded) R.string.track_detail_hide_file else R.string.track_detail_show_file
        ),
      modifier =
        Modifier.clip(RoundedCornerShape(12.dp))
          .clickable(role = Role.Button) { expanded = !expanded }
          .defaultMinSize(minHeight = minTouchTarget)
          .padding(vertical = 12.dp),
      style = TalnoToType.label,
      color = MaterialTheme.colorScheme.primary,
    )
    if (expanded) {
      Text(
        text = stringResource(R.string.track_detail_file_location),
        style = TalnoToType.support,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
      )
      // Der Pfad wird vollstaendig und ohne Kuerzung angezeigt.
      Text(
        text = path,
        modifier = Modifier.padding(top = 2.dp),
        style = TalnoToType.tech,
        color = MaterialTheme.colorScheme.onSurface,
      )
    }
  }
}

@Composable
private fun NotesEditor(state: TrackDetailUiState, model: TrackDetailViewModel) {
  // The save button uses the same saveNotes that the screen also calls on dispose; canSave comes
  // from state and decides whether saving is offered.
  NotesField(
    draft = state.notesDraft,
    status = state.notesStatus,
    canSave = state.canSaveNotes,
    placeholder = stringResource(R.string.track_detail_notes_placeholder),
    onChange = model::onNotesChange,
    onSave = model::saveNotes,
  )
}

/**
 * Liedtext mit Angabe der Herkunft und ob er synchronisiert ist; der Text selbst ist
 * einklappbar.
 */
@Composable
private fun LyricsBlock(lyrics: Lyrics) {
  // Plain maps to the text-file label and Embedded to the embedded label; every other source value
  // falls through to the LRC-file label.
  val source =
    stringResource(
      when (lyrics.source) {
        LyricsSource.Plain -> R.string.track_detail_lyrics_file_txt
        LyricsSource.Embedded -> R.string.track_detail_lyrics_embedded
        else -> R.string.track_detail_lyrics_file_lrc
      }
    )
  // For example, synced embedded lyrics show the embedded label, a middle dot and the synced
  // label, while unsynced lyrics show only the source label.
  val kind =
    if (lyrics.isSynced) "$source · ${stringResource(R.string.track_detail_lyrics_synced)}" else source
  Column(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
    Text(text = kind, style = TalnoToType.tech, color = MaterialTheme.colorScheme.onSurfaceVariant)
    // Lines are joined with newlines into one text; the save key contains the track id, so each
    // track remembers its own expansion, and the collapsed view shows 12 lines.
    ExpandableText(
      text = lyrics.lines.joinToString("\n") { it.text },
      saveKey = "lyrics-${lyrics.trackId}",
      modifier = Modifier.padding(top = 8.dp),
      collapsedLines = LYRICS_COLLAPSED_LINES,
    )
  }
}

/** Zeilen des Liedtexts, die vor dem Aufklappen sichtbar sind. */
private const val LYRICS_COLLAPSED_LINES = 12
