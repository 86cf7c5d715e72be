/*
 * Compose pieces for an item detail screen: a heading-style section label, a two-column
 * label/value table, text that collapses to a few lines with a show-more toggle, rating and
 * favorite badges, and a notes editor with a status line and save button. ExpandableText is the
 * only piece that keeps state of its own: an expand flag saved per saveKey, and an overflow flag
 * read back from text layout, which together decide the line cap and whether the toggle is shown.
 * NotesField keeps no state: the caller owns the draft, status and canSave, and gets edits through
 * onChange and onSave. The rest are plain renderers of the values passed in.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.LocalTalnoToExtraColors
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.asString
import app.talnoto.core.designsystem.minTouchTarget

/** Section label, announced as a heading. */
@androidx.compose.runtime.Composable
fun DetailSectionLabel(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is extended rather than replaced, so any semantics or layout the
    // caller set are kept alongside the heading.
    Text(
        text = text,
        style = TalnoToType.micro,
        color = MaterialTheme.colorScheme.primary,
        modifier = modifier.semantics { heading() },
    )
}

/** Grouped info table. Labels flex weight 1, values weight 1.4, right aligned, thin separators between rows. */
@androidx.compose.runtime.Composable
fun InfoGroup(rows: List<InfoRow>, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        // A separator goes before every row except the first, so three rows get two lines and an
        // empty list draws nothing.
        rows.forEachIndexed { index, row ->
            if (index > 0) {
                Box(
                    Modifier.fillMaxWidth().height(0.5.dp)
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 11.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With weights 1 and 1.4, the label takes 1/2.4, about 42 percent of the row
                // width, and the value about 58 percent; the 12dp end padding sits inside the
                // label's share.
                Text(
                    text = row.label.asString(),
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.weight(1f).padding(end = 12.dp),
                )
                // The tnum font feature asks for tabular figures, so digits have equal widths and
                // numbers line up in the right-aligned column across rows.
                Text(
                    text = row.value.asString(),
                    style = TalnoToType.label.copy(fontFeatureSettings = "tnum"),
                    modifier = Modifier.weight(1.4f),
                    textAlign = TextAlign.End,
                )
            }
        }
    }
}

/**
 * Renders [text] at [style], capped at [collapsedLines] until the user taps the toggle. The toggle
 * only appears once the text is known to overflow, and toggling changes `maxLines`. The expand state
 * is saved under [saveKey].
 */
@androidx.compose.runtime.Composable
fun ExpandableText(
    text: String,
    saveKey: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TalnoToType.body,
    collapsedLines: Int = ExpandableTextRules.COLLAPSED_LINES,
) {
    // Keyed on saveKey so each item keeps its own expand state.
    var expanded by rememberSaveable(saveKey) { mutableStateOf(false) }
    // Keyed on text, so a new string starts out as not overflowing until its collapsed layout has
    // been measured.
    var overflows by remember(text) { mutableStateOf(false) }
    Column(modifier) {
        // ExpandableTextRules derives the line cap from the expand flag and collapsedLines; the
        // ellipsis marks where collapsed text was cut.
        Text(
            text = text,
            style = style,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.92f),
            maxLines = ExpandableTextRules.maxLines(expanded, collapsedLines),
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { layout ->
                // Only a collapsed measurement counts; once expanded, don't overwrite what was
                // measured collapsed.
                if (!expanded) overflows = layout.hasVisualOverflow
            },
        )
        // ExpandableTextRules makes the choice from both flags; because overflows is written only
        // from a collapsed layout, it keeps the collapsed result while expanded.
        if (ExpandableTextRules.showToggle(expanded, overflows)) {
            // Clipping comes before clickable, so the press ripple keeps the rounded corners; the
            // padding comes after clickable, so the padded area and the minimum touch height can
            // be tapped too.
            Text(
                text = stringResource(ExpandableTextRules.toggleLabel(expanded)),
                style = TalnoToType.label,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(role = Role.Button) { expanded = !expanded }
                    .defaultMinSize(minHeight = minTouchTarget)
                    .padding(top = 12.dp, end = 12.dp, bottom = 12.dp),
            )
        }
    }
}

/**
 * Track badges (star + rating, favorite heart). Each piece carries a localized accessibility label.
 */
@androidx.compose.runtime.Composable
fun RowScope.TrackBadgeIcons(badges: TrackBadges) {
    // When ratingText is null, the whole star group is skipped.
    val rating = badges.ratingText
    if (rating != null) {
        val starColor = LocalTalnoToExtraColors.current.star
        // The rating string is formatted into the resource, so the spoken label can add words
        // around the number.
        val ratingDescription = stringResource(R.string.track_rating_badge, rating)
        // mergeDescendants: the star icon (null content description) and the text are announced as
        // one label.
        Row(
            modifier = Modifier.semantics(mergeDescendants = true) { contentDescription = ratingDescription },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            NeoIcon(TalnoToIcons.star, contentDescription = null, modifier = Modifier.size(12.dp), tint = starColor)
            Text(text = rating, style = TalnoToType.tech, color = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.padding(start = 2.dp))
        }
    }
    // The heart does not depend on the rating, so a track can show both badges, one, or neither,
    // side by side in the caller's row.
    if (badges.favorite) {
        // The heart is not merged with anything, so it carries its own description, unlike the
        // star.
        NeoIcon(TalnoToIcons.favorite, contentDescription = stringResource(R.string.track_favorite_badge), modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
    }
}

/**
 * The personal-notes box: an inset text field with a placeholder, followed by a status line and a
 * save button that is enabled when [canSave].
 *
 * A plain `BasicTextField` with the field drawn by `decorationBox` and a `minHeight`, which grows
 * with the content.
 */
@androidx.compose.runtime.Composable
fun NotesField(
    draft: String,
    status: NotesStatus,
    canSave: Boolean,
    placeholder: String,
    onChange: (String) -> Unit,
    onSave: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        // The field is controlled: it shows only draft, so typed text appears only after the
        // caller passes the updated value from onChange back in.
        BasicTextField(
            value = draft,
            onValueChange = onChange,
            textStyle = TalnoToType.body.copy(color = MaterialTheme.colorScheme.onSurface),
            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 112.dp) // grows with longer notes
                        .clip(RoundedCornerShape(16.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                ) {
                    // The placeholder and the inner field share one Box and both start at its top
                    // left, so the cursor sits over the placeholder while the draft is empty.
                    if (draft.isEmpty()) {
                        Text(placeholder, style = TalnoToType.body, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // Compose expects innerTextField to be called once in the decoration box; it
                    // is the editable text itself, and leaving it out would leave nothing to type
                    // into.
                    innerTextField()
                }
            },
        )

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This when is used as an expression with no else branch, so every NotesStatus value
            // needs a branch here; Unchanged gives null, which means no status message.
            val statusText = when (status) {
                NotesStatus.Unchanged -> null
                NotesStatus.Edited -> stringResource(R.string.track_detail_notes_edited)
                NotesStatus.Saving -> stringResource(R.string.track_detail_notes_saving)
                NotesStatus.Saved -> stringResource(R.string.track_detail_notes_saved)
                NotesStatus.Failed -> stringResource(R.string.track_detail_notes_failed)
            }
            // orEmpty keeps the Text in place even with no message, so its weight still pushes the
            // save button to the end and the row does not shift when a status appears.
            Text(
                text = statusText.orEmpty(),
                style = TalnoToType.support,
                // Failure copy must read as a problem, not as a quiet label.
                color = if (status == NotesStatus.Failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.weight(1f).padding(end = 12.dp),
            )
            // Whether the button is enabled depends only on canSave; this composable does not look
            // at status, so the caller decides if saving is allowed while a save is in progress or
            // after a failure.
            NeoButton(
                text = stringResource(R.string.track_detail_notes_save),
                onClick = onSave,
                icon = TalnoToIcons.check,
                style = NeoButtonStyle.Secondary,
                enabled = canSave,
            )
        }
    }
}
