package app.talnoto.feature.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.NeoIconButton
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.model.VideoItem

/** Back control followed by a single-line title. */
@Composable
private fun BackBar(title: String, onBack: () -> Unit) {
    // Status bar inset comes before the 4dp padding, so the small gap is added below the system
    // bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button's accessibility label comes from a string resource.
        NeoIconButton(TalnoToIcons.ArrowBack, stringResource(R.string.video_back), onBack)
        // Weight takes only the width left after the button, so a long title is cut to one line
        // instead of pushing the back control off screen.
        Text(
            text = title,
            style = TalnoToType.label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            modifier = Modifier.weight(1f).padding(start = 4.dp),
        )
    }
}

/** Episode title, else a numbered episode label, else the item title. */
@Composable
fun episodeTitle(item: VideoItem): String =
    item.episodeTitle
        ?: item.episode?.let { stringResource(R.string.video_episode_n, it) }
        ?: item.title
