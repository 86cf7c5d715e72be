/*
 * Shows a driving-mode screen built in Compose and driven by DriveViewModel. It reads the view
 * model's UI state and an optional message as lifecycle-aware state, and asks it to refresh
 * navigation info each time the screen resumes. Transport buttons and the navigation tile call
 * view-model methods directly, while the other three tiles call callbacks passed in by the caller.
 * The private BigRoundButton and DriveTile draw each control from the values the screen passes in.
 */
package app.talnoto.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LifecycleResumeEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType

/**
 * Drive surface: large transport controls, the now-playing readout, shortcut tiles
 * and the chosen navigation app, with a back button in the header.
 */
@Composable
fun DriveScreen(
	viewModel: DriveViewModel,
	onBack: () -> Unit,
	onOpenMusic: () -> Unit,
	onOpenNowPlaying: () -> Unit,
	onOpenRadio: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// Collection pauses while the lifecycle is below STARTED, and the delegated value recomposes
	// the screen whenever a new state is emitted.
	val state by viewModel.uiState.collectAsStateWithLifecycle()
	// A null message means no message text is rendered at the bottom of the column.
	val message by viewModel.message.collectAsStateWithLifecycle()
	// Refresh the navigation app info each time the screen resumes.
	LifecycleResumeEffect(Unit) {
		viewModel.refreshNavigation()
		// LifecycleResumeEffect requires its block to end with onPauseOrDispose, and it is empty
		// because nothing started on resume needs undoing.
		onPauseOrDispose { }
	}

	Column(
		modifier = modifier
			.fillMaxSize()
			.statusBarsPadding()
			.padding(bottom = 16.dp)
			.testTag("drive"),
	) {
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.padding(start = 8.dp, top = 8.dp, end = 20.dp),
			verticalAlignment = Alignment.CenterVertically,
		) {
			NeoIconButton(icon = TalnoToIcons.ArrowBack, contentDescription = stringResource(R.string.drive_back), onClick = onBack)
			Text(
				text = stringResource(R.string.drive_title),
				modifier = Modifier.padding(start = 4.dp),
				maxLines = 1,
				style = TalnoToType.screenTitle,
			)
		}

		// Large now-playing + transport stay together.
		Column(
			modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
			horizontalAlignment = Alignment.CenterHorizontally,
		) {
			// Both the text and the colour test the same null title, so the "nothing playing"
			// placeholder is always shown in the dimmer variant colour.
			Text(
				text = state.title ?: stringResource(R.string.drive_nothing_playing),
				color = if (state.title == null) MaterialTheme.colorScheme.onSurfaceVariant
				else MaterialTheme.colorScheme.onSurface,
				maxLines = 2,
				overflow = TextOverflow.Ellipsis,
				style = TalnoToType.heroTitle,
			)
			// When subtitle is null, the whole Text is skipped, so no empty 2 dp-padded row is
			// left under the title.
			state.subtitle?.let { subtitle ->
				Text(
					text = subtitle,
					color = MaterialTheme.colorScheme.onSurfaceVariant,
					maxLines = 1,
					overflow = TextOverflow.Ellipsis,
					style = TalnoToType.rowTitle,
					modifier = Modifier.padding(top = 2.dp),
				)
			}
			Row(
				modifier = Modifier.padding(top = 16.dp),
				horizontalArrangement = Arrangement.spacedBy(20.dp),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// The arguments are positional: icon, description, then diameter in dp. The method
				// reference hands the view-model function over without a wrapping lambda.
				BigRoundButton(TalnoToIcons.SkipPrevious, stringResource(R.string.drive_previous), 72, viewModel::previous)
				// The icon and description flip together on isPlaying: Pause is shown while
				// playing and Play otherwise. The 96 dp accent button is larger than the 72 dp
				// side buttons.
				BigRoundButton(
					icon = if (state.isPlaying) TalnoToIcons.Pause else TalnoToIcons.Play,
					contentDescription = stringResource(if (state.isPlaying) R.string.drive_pause else R.string.drive_play),
					size = 96,
					onClick = viewModel::togglePlayPause,
					accent = true,
				)
				BigRoundButton(TalnoToIcons.SkipNext, stringResource(R.string.drive_next), 72, viewModel::next)
			}
		}

		// Large shortcut and navigation tiles.
		Column(
			modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
			verticalArrangement = Arrangement.spacedBy(12.dp),
		) {
			// Each tile gets weight(1f), so the two tiles share the row width equally after the 12
			// dp gap.
			Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
				DriveTile(
					icon = TalnoToIcons.Library,
					label = stringResource(R.string.drive_tile_music),
					detail = null,
					onClick = onOpenMusic,
					modifier = Modifier.weight(1f).testTag("drive-tile-music"),
				)
				DriveTile(
					icon = TalnoToIcons.MusicNote,
					label = stringResource(R.string.drive_tile_now_playing),
					detail = null,
					onClick = onOpenNowPlaying,
					modifier = Modifier.weight(1f).testTag("drive-tile-now-playing"),
				)
			}
			Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
				DriveTile(
					icon = TalnoToIcons.Radio,
					label = stringResource(R.string.drive_tile_radio),
					detail = null,
					onClick = onOpenRadio,
					modifier = Modifier.weight(1f).testTag("drive-tile-radio"),
				)
				// This is the only tile with a detail line, falling back to the "none" string when
				// no effective navigation app is set. Its tap goes to openNavigation, whose
				// outcome can surface as a DriveMessage.
				DriveTile(
					icon = TalnoToIcons.Drive,
					label = stringResource(R.string.drive_tile_navigation),
					detail = state.navigation.effective?.label ?: stringResource(R.string.drive_navigation_none),
					onClick = viewModel::openNavigation,
					modifier = Modifier.weight(1f).testTag("drive-tile-navigation"),
				)
			}
		}

		message?.let { value ->
			Text(
				text = when (value) {
					// The when is used as an expression with no else branch, so a new DriveMessage
					// case will not compile until it is handled here. OpenFailed inserts its label
					// into the format string.
					DriveMessage.NoNavigator -> stringResource(R.string.drive_message_none)
					is DriveMessage.OpenFailed -> stringResource(R.string.drive_message_failed, value.label)
				},
				color = MaterialTheme.colorScheme.primary,
				style = TalnoToType.support,
				modifier = Modifier.padding(start = 20.dp, top = 14.dp, end = 20.dp).testTag("drive-message"),
			)
		}
	}
}

/** Round transport control; [size] is its diameter in dp. */
@Composable
private fun BigRoundButton(
	icon: ImageVector,
	contentDescription: String,
	size: Int,
	onClick: () -> Unit,
	accent: Boolean = false,
) {
	// Clip comes before background and clickable, so both the fill and the click ripple stay
	// inside the circle.
	Box(
		modifier = Modifier
			.size(size.dp)
			.clip(CircleShape)
			.background(if (accent) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerHighest)
			.clickable(onClickLabel = contentDescription, role = Role.Button, onClick = onClick),
		contentAlignment = Alignment.Center,
	) {
		// The icon is 46% of the diameter: 72 gives 33.12 dp and 96 gives 44.16 dp. Black tint is
		// used only on the accent primary fill.
		NeoIcon(
			icon = icon,
			contentDescription = contentDescription,
			modifier = Modifier.size((size * 0.46f).dp),
			tint = if (accent) Color.Black else MaterialTheme.colorScheme.onSurface,
		)
	}
}

/**
 * Draws a 150 dp-tall rounded card with an icon at the top and the label, plus an optional detail,
 * at the bottom. The height is fixed, so a long label or detail is cut to its line limits rather
 * than growing the card.
 */
@Composable
private fun DriveTile(
	icon: ImageVector,
	label: String,
	detail: String?,
	onClick: () -> Unit,
	modifier: Modifier = Modifier,
) {
	// Padding is applied after clickable, so the whole card, including its 18 dp margin, responds
	// to taps.
	Column(
		modifier = modifier
			.height(150.dp)
			.clip(RoundedCornerShape(24.dp))
			.background(MaterialTheme.colorScheme.surfaceContainerHighest)
			.clickable(onClickLabel = label, role = Role.Button, onClick = onClick)
			.padding(18.dp),
	) {
		// The description is null because the label text below already names the tile for
		// accessibility.
		NeoIcon(icon = icon, contentDescription = null, modifier = Modifier.size(38.dp), tint = MaterialTheme.colorScheme.primary)
		// The weighted spacer takes all leftover height, pushing the label and detail to the
		// bottom edge.
		Spacer(Modifier.weight(1f))
		Text(text = label, style = TalnoToType.rowTitle, maxLines = 1)
		// DriveScreen passes null for three of its four tiles, and those tiles show the label
		// alone.
		if (detail != null) {
			Text(
				text = detail,
				color = MaterialTheme.colorScheme.onSurfaceVariant,
				maxLines = 2,
				overflow = TextOverflow.Ellipsis,
				style = TalnoToType.support,
				modifier = Modifier.padding(top = 2.dp),
			)
		}
	}
}
