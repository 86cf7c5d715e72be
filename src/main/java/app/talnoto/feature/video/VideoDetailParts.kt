package app.talnoto.feature.video

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.talnoto.core.data.video.CreditRole
import app.talnoto.core.data.video.MediaCredit
import app.talnoto.core.designsystem.LocalTalnoToExtraColors
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.minTouchTarget
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.VideoEditorialMetadata

/**
 * The enriched video detail's extra surfaces — the hero/poster artwork choice, the provider rating chip, the
 * expandable overview, and the credits block.
 *
 * Surfaces with nothing to show stay invisible: a rating chip renders nothing without a vote, the overview
 * toggle only appears when the text actually overflows, and the credits block collapses when there are no crew or cast.
 */

/** The hero's backdrop art when one resolved (falling back to the catalogue thumbnail), else the catalogue thumbnail. */
internal fun heroArtwork(artwork: ArtworkRef, metadata: VideoEditorialMetadata): ArtworkRef {
    // A resolved backdrop becomes the primary URI, and the catalogue thumbnail stays as the
    // backup. The seed is kept, so both variants share the same placeholder.
    val backdropUri = metadata.backdropUri
    return when {
        backdropUri != null -> ArtworkRef(seed = artwork.seed, uri = backdropUri, fallbackUri = artwork.uri)
        else -> artwork
    }
}

/** The poster art from the metadata, or `null` when there is none. */
internal fun posterArtwork(artwork: ArtworkRef, metadata: VideoEditorialMetadata): ArtworkRef? =
    metadata.posterUri?.let { ArtworkRef(seed = artwork.seed, uri = it) }

/**
 * The provider rating chip — a star glyph and the community vote in the tech type style.
 * Renders nothing with no vote.
 */
@Composable
internal fun RatingChip(vote: Double?, voteCount: Int?, modifier: Modifier = Modifier) {
    // When voteText yields null, the composable returns before emitting anything, so no empty row
    // takes up space.
    val score = voteText(vote) ?: return
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The icon is decorative; the score text beside it carries the meaning for accessibility.
        NeoIcon(
            TalnoToIcons.star,
            contentDescription = null,
            tint = LocalTalnoToExtraColors.current.star,
            modifier = Modifier.size(14.dp),
        )
        Text(
            text = stringResource(R.string.video_rating_provider, score),
            style = TalnoToType.tech,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}

/**
 * The expandable overview — clamped body copy with a Show more/less toggle that only appears when the text actually
 * overflows (measured via the text layout).
 */
@Composable
internal fun OverviewText(text: String, saveKey: String, modifier: Modifier = Modifier) {
    // Expansion is saved per saveKey, so it survives recreation and resets when a different item's
    // key comes in. Overflow is re-measured whenever the text changes.
    var expanded by rememberSaveable(saveKey) { mutableStateOf(false) }
    var overflowing by remember(text) { mutableStateOf(false) }
    Column(modifier = modifier) {
        // Overflow is recorded only while clamped. Once expanded, maxLines is unbounded and
        // hasVisualOverflow would read false, which would hide the collapse toggle.
        Text(
            text = text,
            style = TalnoToType.body,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f),
            maxLines = if (expanded) Int.MAX_VALUE else 5,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { if (!expanded) overflowing = it.hasVisualOverflow },
        )
        // The toggle stays while expanded even though nothing overflows then, so the text can be
        // collapsed again.
        if (expanded || overflowing) {
            val label = stringResource(if (expanded) R.string.video_less else R.string.video_more)
            // Clip comes before clickable so the ripple follows the rounded shape. The minimum
            // height keeps the tap target at minTouchTarget despite the small label.
            Text(
                text = label,
                style = TalnoToType.label,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(role = Role.Button) { expanded = !expanded }
                    .defaultMinSize(minHeight = minTouchTarget)
                    .padding(top = 10.dp, end = 12.dp),
            )
        }
    }
}

/**
 * The credits block — the crew (director or creator) on one labelled line, then the cast as a lazy row of cards
 * with an initials tile. Collapses when there are no crew or cast credits.
 */
@Composable
internal fun CreditsSection(credits: List<MediaCredit>, modifier: Modifier = Modifier) {
    // Every non-Cast role counts as crew, including Creator and Director.
    val crew = credits.filterNot { it.role == CreditRole.Cast }
    val cast = credits.filter { it.role == CreditRole.Cast }
    // The heading is never shown on its own; with no credits at all, nothing is emitted.
    if (crew.isEmpty() && cast.isEmpty()) return
    Column(modifier = modifier.fillMaxWidth().padding(top = 20.dp)) {
        Text(
            text = stringResource(R.string.video_section_credits),
            style = TalnoToType.micro,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(horizontal = 20.dp).semantics { heading() },
        )
        if (crew.isNotEmpty()) {
            // One label covers the whole crew line and comes from the first crew member's role. A
            // mixed list is labelled by whichever role comes first.
            val label = stringResource(
                if (crew.first().role == CreditRole.Creator) R.string.video_creator else R.string.video_director,
            )
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The fixed width keeps the names column aligned, whatever the label's length.
                Text(
                    text = label,
                    style = TalnoToType.support,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.width(96.dp),
                )
                Text(
                    text = crew.joinToString(", ") { it.name },
                    style = TalnoToType.label,
                    modifier = Modifier.weight(1f),
                )
            }
        }
        if (cast.isNotEmpty()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.padding(top = 8.dp),
            ) {
                // The index prefix keeps keys unique when two cast members share a name, since
                // duplicate keys in a lazy list throw.
                itemsIndexed(cast, key = { i, c -> "$i-${c.name}" }) { _, member -> CastCard(member) }
            }
        }
    }
}

/**
 * One cast card — a circular initials tile, the actor's name, and the character when known.
 */
@Composable
private fun CastCard(credit: MediaCredit) {
    // The fixed card width bounds name wrapping; longer names ellipsize after two lines.
    Column(
        modifier = Modifier.width(92.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(64.dp)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.surfaceContainerHigh),
        ) {
            Text(
                text = initialsOf(credit.name),
                style = TalnoToType.rowTitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Text(
            text = credit.name,
            style = TalnoToType.label,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 6.dp),
        )
        // The character line is omitted entirely when unknown, so cards can differ in height.
        credit.character?.let {
            Text(
                text = it,
                style = TalnoToType.support,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
