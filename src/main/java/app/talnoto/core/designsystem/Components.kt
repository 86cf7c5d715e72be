package app.talnoto.core.designsystem

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.talnoto.core.artwork.ArtworkProvider
import app.talnoto.core.model.Album
import app.talnoto.core.model.ArtworkRef
import app.talnoto.core.model.Rating
import app.talnoto.core.model.Track
import app.talnoto.core.model.toStored
import kotlin.math.ceil
import kotlinx.coroutines.delay

/**
 * Waits between artwork load attempts; the array length sets the retry count.
 */
private val ARTWORK_RETRY_DELAYS_MS = longArrayOf(20_000, 60_000)

/**
 * Artwork provider for [ArtworkImage], supplied by the composition root. Null by default —
 * [ArtworkImage] then shows only its gradient slot.
 */
val LocalArtworkProvider = staticCompositionLocalOf<ArtworkProvider?> { null }

/**
 * Artwork slot: real art when [ArtworkRef.uri] or its fallback loads (retried after short delays),
 * with a deterministic two-stop diagonal gradient otherwise.
 */
@Composable
fun ArtworkImage(
    artwork: ArtworkRef,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 12.dp,
) {
    val provider = LocalArtworkProvider.current
    val slotWidth = remember { mutableIntStateOf(0) }
    // Keyed on both URIs so a different artwork starts again from the bare gradient instead of
    // keeping the previous art.
    val slotBitmap = remember(artwork.uri, artwork.fallbackUri) { mutableStateOf<ImageBitmap?>(null) }
    // Keyed on the measured width too, so a resize restarts loading at the new size and cancels
    // any pending retry delay. The bitmap already shown is kept until a new one arrives.
    LaunchedEffect(artwork.uri, artwork.fallbackUri, slotWidth.intValue, provider) {
        // Width is 0 until the first onSizeChanged, so nothing loads before layout. && binds
        // tighter than ||, so the last clause returns only when both URIs are null.
        if (provider == null || slotWidth.intValue <= 0 || artwork.uri == null && artwork.fallbackUri == null)
            return@LaunchedEffect
        var attempt = 0
        while (true) {
            val hi = artwork.uri?.let { provider.load(it, slotWidth.intValue) }
            // The fallback is tried only when the primary load returns null, and every retry tries
            // both again in that order.
            val bytes = hi ?: artwork.fallbackUri?.let { provider.load(it, slotWidth.intValue) }
            if (bytes != null) {
                slotBitmap.value = bytes.asImageBitmap()
                break
            }
            // Attempt 0 waits 20 s and attempt 1 waits 60 s. Attempt 2 finds no entry and stops,
            // so at most three loads run before the gradient stays.
            val delayFor = ARTWORK_RETRY_DELAYS_MS.getOrNull(attempt) ?: break
            delay(delayFor)
            attempt++
        }
    }
    // Deterministic hue derived from the artwork seed.
    val hue = (artwork.seed * 47 % 360).toFloat().let { if (it < 0f) it + 360f else it }
    // Kotlin % keeps the sign, so the hue above adds 360 to negative results: seed 10 gives 470 %
    // 360 = 110, and seed -1 gives -47 + 360 = 313. The second stop sits 55° further round and
    // wraps, so hue 330 gives 25.
    val gradient =
        Brush.linearGradient(
            listOf(
                Color.hsv(hue, 0.55f, 0.52f),
                Color.hsv((hue + 55f) % 360f, 0.65f, 0.22f),
            ),
        )
    val shape = RoundedCornerShape(cornerRadius)
    // Clip comes before background and border so both follow the rounded corners. onSizeChanged
    // reports pixels, which is the width passed to provider.load.
    Box(
        modifier =
            modifier
                .clip(shape)
                .background(gradient)
                // A subtle hairline around the slot.
                .border(0.5.dp, Color.White.copy(alpha = 0.07f), shape)
                .onSizeChanged { slotWidth.intValue = it.width },
        contentAlignment = Alignment.TopStart,
    ) {
        // Crossfade from the bare gradient to the loaded bitmap.
        Crossfade(
            targetState = slotBitmap.value,
            animationSpec = motionTween(220),
            label = "artwork",
        ) { bmp ->
            if (bmp != null) {
                // Crop fills the slot at any source aspect. While no bitmap is loaded the
                // crossfade draws nothing and the gradient shows through.
                androidx.compose.foundation.Image(
                    bitmap = bmp,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                )
            }
        }
    }
}

/** Top title row with typography rhythm and the shared top spacing. [trailing] is a right-aligned action row. */
@Composable
fun ScreenTitle(
    text: String,
    modifier: Modifier = Modifier,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    // The end inset narrows to 8 dp when trailing is present.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 12.dp, end = if (trailing != null) 8.dp else 20.dp, bottom = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets trailing keep its own width, and a long title ellipsizes on one line.
        Text(
            text = text,
            modifier = Modifier.weight(1f).semantics { heading() },
            style = TalnoToType.screenTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // Invoked with the Row as receiver so trailing can use RowScope modifiers.
        trailing?.invoke(this)
    }
}

/** In-list section heading, announced as a heading for accessibility services. */
@Composable
fun SectionHeader(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier.padding(start = 20.dp, top = 28.dp, end = 20.dp, bottom = 12.dp).semantics { heading() },
        style = TalnoToType.sectionTitle,
    )
}

/** Album grid/rail card: artwork over title + artist, tappable whole. */
@Composable
@JvmName("AlbumCard_IColEu4")
fun AlbumCard(
    album: Album,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp? = 148.dp,
) {
    // Fixed [size] for horizontal rails; null fills the available width with a square cover.
    Column(
        modifier = (if (size != null) modifier.width(size) else modifier).clickable(onClick = onClick),
    ) {
        // Without size, fillMaxWidth then aspectRatio(1f) makes the height equal the width. The
        // shared-artwork key is "album-" plus the id.
        ArtworkImage(
            artwork = album.artwork,
            modifier = Modifier.sharedArtwork("album-${album.id}").let { if (size != null) it.size(size) else it.fillMaxWidth().aspectRatio(1f) },
            cornerRadius = 12.dp,
        )
        Text(
            text = album.title,
            modifier = Modifier.padding(top = 10.dp),
            style = TalnoToType.rowTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = album.artist,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.support,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Track card for horizontal rails: square artwork over title + artist, tappable whole. */
@Composable
fun TrackCard(
    track: Track,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 148.dp,
) {
    Column(modifier = modifier.width(size).clickable(onClick = onClick)) {
        // The square cover matches the column width. Unlike AlbumCard, no shared-artwork key is
        // set here.
        ArtworkImage(artwork = track.artwork, modifier = Modifier.size(size), cornerRadius = 12.dp)
        Text(
            text = track.title,
            modifier = Modifier.padding(top = 10.dp),
            style = TalnoToType.rowTitle,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            text = track.artist,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.support,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Track row: leading slot + title/artist + a trailing duration. Tapping plays via [onClick].
 * [highlighted] renders the title in the primary color; [showAlbum] appends the album to the
 * subtitle.
 * - [number] set: the leading slot shows the track position instead of artwork.
 * - [nowPlayingDescription] also set: the leading slot shows a tinted play glyph instead.
 * - [onMenu] set: long-press invokes it, and a [minTouchTarget] overflow button follows the
 *   duration.
 * - [badges]: small glyphs placed before the duration.
 */
@Composable
fun TrackRow(
    track: Track,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    onMenu: (() -> Unit)? = null,
    showAlbum: Boolean = true,
    number: Int? = null,
    nowPlayingDescription: String? = null,
    badges: (@Composable RowScope.() -> Unit)? = null,
) {
    // Padding follows combinedClickable so the ripple and touch area cover the insets. A null
    // onMenu leaves the row without a long-press.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .combinedClickable(
                    onLongClick = onMenu,
                    onClick = onClick,
                ).padding(
                    // In menu mode the overflow button's touch target supplies the end inset.
                    start = 20.dp,
                    top = 6.dp,
                    end = if (onMenu != null) 4.dp else 20.dp,
                    bottom = 6.dp,
                ),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The play glyph needs number as well; with only nowPlayingDescription set the artwork
        // shows. Both number variants are 26 dp wide so numbered rows line up.
        if (number != null && nowPlayingDescription != null) {
            Box(modifier = Modifier.width(26.dp), contentAlignment = Alignment.Center) {
                NeoIcon(
                    icon = TalnoToIcons.play,
                    contentDescription = nowPlayingDescription,
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
        } else if (number != null) {
            Text(
                text = number.toString(),
                modifier = Modifier.width(26.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = TalnoToType.tech,
                textAlign = TextAlign.Center,
            )
        } else {
            ArtworkImage(artwork = track.artwork, modifier = Modifier.size(52.dp), cornerRadius = 8.dp)
        }
        // The weight keeps badges, duration and menu pinned to the end, and long titles ellipsize.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = track.title,
                color = if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                style = TalnoToType.rowTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // With showAlbum the subtitle reads "artist · album" on one line.
            val subtitle = if (showAlbum) "${track.artist} · ${track.album}" else track.artist
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = TalnoToType.support,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // Optional badges render as small glyphs before the duration.
        val trailingBadges = badges
        if (trailingBadges != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                trailingBadges()
            }
        }
        Text(
            text = formatDuration(track.durationMs),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.tech,
        )
        // The menu is reachable both by long-press and by this button. One label serves as the
        // click label and the glyph's description.
        if (onMenu != null) {
            val moreLabel = stringResource(R.string.ds_more_actions)
            Box(
                modifier =
                    Modifier
                        .size(minTouchTarget)
                        .clip(CircleShape)
                        .clickable(onClickLabel = moreLabel, onClick = onMenu),
                contentAlignment = Alignment.Center,
            ) {
                NeoIcon(
                    icon = TalnoToIcons.more,
                    contentDescription = moreLabel,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Settings-style row: title, optional subtitle, trailing chevron, optional leading composable. */
@Composable
fun ListRow(
    title: String,
    subtitle: String?,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    chevron: Boolean = false,
    leading: (@Composable () -> Unit)? = null,
) {
    // null onClick = display-only: no ripple, not announced as a button.
    val clickable = if (onClick != null) modifier.clickable(onClick = onClick) else modifier
    Row(
        modifier =
            clickable
                .fillMaxWidth()
                // Height is a floor, not a pin, so wrapped subtitles are not clipped.
                .defaultMinSize(minHeight = 56.dp)
                .padding(horizontal = 20.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // leading sits before the text column and outside its weight.
        leading?.invoke()
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                style = TalnoToType.rowTitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (subtitle != null) {
                // The subtitle wraps up to three lines, which the minimum-height floor leaves room
                // for.
                Text(
                    subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = TalnoToType.support,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        if (chevron) {
            // With no description, the chevron is not announced separately.
            NeoIcon(
                icon = TalnoToIcons.chevronRight,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Icon wrapper for [ImageVector] glyphs from [TalnoToIcons], tinted onSurface by default. */
@Composable
fun NeoIcon(
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.onSurface,
) {
    Icon(imageVector = icon, contentDescription = contentDescription, modifier = modifier, tint = tint)
}

/** Minimum accessible touch target size. */
val minTouchTarget = 48.dp

/** 5-star rating control. Discrete stars, tap-to-set (tap the current star to clear), horizontal drag gives fine half-star preview/commit. */
@Composable
fun StarRating(
    rating: Rating?,
    onRatingChange: (Rating?) -> Unit,
    modifier: Modifier = Modifier,
    cellWidth: Dp = 40.dp,
    iconSize: Dp = 22.dp,
) {
    // Stored values run 1..10 in half-star steps, and 0 means unrated, which fills no star.
    val current = rating.toStored()
    // -1 = not dragging. State (not a local var) so half-stars recompose during a drag.
    var preview by remember { mutableIntStateOf(-1) }
    // While a drag runs, its preview (at least 1) is drawn in place of the stored value.
    val shown = if (preview >= 0) preview else current
    // Capture the latest stored rating + callback so the gesture coroutines — keyed only on the
    // cell width in pixels — don't restart when the rating changes, yet always read fresh values.
    val currentStored by rememberUpdatedState(current)
    val currentCallback by rememberUpdatedState(onRatingChange)
    // With a 100 px cell each value spans 50 px, so x = 130 gives ceil(2.6) = 3, which is 1.5
    // stars. x = 0 clamps to 1, and anything past the fifth cell clamps to 10.
    val cellPx = with(LocalDensity.current) { cellWidth.toPx() }
    // 1..10 stored half-ladder step under a horizontal x position (half a cell per value).
    fun valueAt(x: Float) = ceil(x / (cellPx / 2f)).toInt().coerceIn(1, 10)

    // One merged node with a single spoken value and increase/decrease actions,
    // instead of five separate star announcements.
    val spoken =
        if (current == 0) {
            stringResource(R.string.ds_rating_none)
        } else {
            stringResource(R.string.ds_rating_value, formatStars(rating!!))
        }
    val increase = stringResource(R.string.ds_rating_increase)
    val decrease = stringResource(R.string.ds_rating_decrease)

    Row(
        modifier =
            modifier
                .semantics(mergeDescendants = true) {
                    // The merged node speaks this one value; the star icons below carry no
                    // description.
                    contentDescription = spoken
                    customActions =
                        listOf(
                            CustomAccessibilityAction(increase) {
                                // Increase stops at 10, which is five full stars; each action
                                // moves one half-star step.
                                currentCallback(Rating.fromStored((currentStored + 1).coerceAtMost(10)))
                                true
                            },
                            CustomAccessibilityAction(decrease) {
                                currentCallback(Rating.fromStored(currentStored - 1))
                                true
                            },
                        )
                }.testTag("star-rating")
                .pointerInput(cellPx) {
                    // Taps and drags use separate pointerInput blocks keyed on cellPx, so a
                    // density or cellWidth change restarts both with the new cell size.
                    detectTapGestures { offset ->
                        val tapped = valueAt(offset.x)
                        // Tapping the current value clears the rating.
                        currentCallback(if (tapped == currentStored) null else Rating.fromStored(tapped))
                    }
                }.pointerInput(cellPx) {
                    // A drag commits on release only when its value differs from the stored one,
                    // so releasing on the stored value keeps it, unlike a tap, which clears it.
                    // Cancel discards the preview.
                    detectHorizontalDragGestures(
                        onDragStart = { preview = valueAt(it.x) },
                        onHorizontalDrag = { change, _ -> preview = valueAt(change.position.x) },
                        onDragEnd = {
                            val v = preview
                            preview = -1
                            if (v > 0 && v != currentStored) currentCallback(Rating.fromStored(v))
                        },
                        onDragCancel = { preview = -1 },
                    )
                },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Layered fill: a ghost star in every cell, with a full or left-half filled star painted
        // on top, so an empty rating still shows five stars.
        for (s in 1..5) {
            // Star s covers stored values 2s-1 and 2s. With shown = 7, stars 1–3 are full, star 4
            // is half and star 5 is empty.
            val full = shown >= s * 2
            val half = !full && shown == s * 2 - 1
            // Cell height minTouchTarget gives the control a 48 dp tall touch area whatever
            // iconSize is.
            Box(
                modifier = Modifier.size(width = cellWidth, height = minTouchTarget),
                contentAlignment = Alignment.Center,
            ) {
                // The ghost star is drawn first in every cell, and the full or half star is
                // painted over it.
                Icon(
                    imageVector = TalnoToIcons.star,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = EmptyStarTint,
                )
                val starTint = LocalTalnoToExtraColors.current.star
                if (full) {
                    Icon(
                        imageVector = TalnoToIcons.star,
                        contentDescription = null,
                        modifier = Modifier.size(iconSize),
                        tint = starTint,
                    )
                }
                if (half) {
                    Icon(
                        imageVector = TalnoToIcons.star,
                        contentDescription = null,
                        modifier = Modifier.size(iconSize).clip(LeftHalfShape),
                        tint = starTint,
                    )
                }
            }
        }
    }
}

/** Left half of a full star — the paint-stacking clip that builds the 0..5-star ladder. */
private val LeftHalfShape =
    object : Shape {
        // The outline is the left half of the icon bounds, so painted over the ghost it shows half
        // a star.
        override fun createOutline(
            size: androidx.compose.ui.geometry.Size,
            layoutDirection: androidx.compose.ui.unit.LayoutDirection,
            density: androidx.compose.ui.unit.Density,
        ): androidx.compose.ui.graphics.Outline =
            androidx.compose.ui.graphics.Outline
                .Rectangle(androidx.compose.ui.geometry.Rect(0f, 0f, size.width / 2f, size.height))
    }

private val EmptyStarTint = Color(0xFF4A4743)

/** Centered empty/error state: glyph, title, message and an optional action button. */
@Composable
fun EmptyState(
    icon: ImageVector,
    title: String,
    message: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        NeoIcon(icon = icon, contentDescription = null, modifier = Modifier.size(48.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(text = title, style = TalnoToType.sectionTitle, textAlign = TextAlign.Center)
        Text(
            text = message,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = TalnoToType.support,
            textAlign = TextAlign.Center,
        )
        // The button needs both a label and an action.
        if (actionLabel != null && onAction != null) {
            NeoButton(text = actionLabel, onClick = onAction, modifier = Modifier.padding(top = 8.dp), style = NeoButtonStyle.Secondary)
        }
    }
}

/** Page wash: [glow] at the top fading to transparent over [height], drawn behind the content. */
fun Modifier.atmosphere(glow: Color, height: Dp): Modifier =
    drawBehind {
        val end = height.toPx()
        drawRect(
            brush = Brush.verticalGradient(listOf(glow, Color.Transparent), startY = 0f, endY = end),
            size = androidx.compose.ui.geometry.Size(size.width, minOf(end, size.height)),
        )
    }
