package app.talnoto.feature.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.talnoto.core.data.video.VideoCodecLabels
import app.talnoto.core.designsystem.ArtworkPalette
import app.talnoto.core.designsystem.NeoButton
import app.talnoto.core.designsystem.NeoButtonStyle
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.designsystem.formatDuration
import app.talnoto.core.model.MatchStatus
import app.talnoto.core.model.VideoItem
import app.talnoto.core.model.VideoKind

// Item block of the video detail list: match hint, play/restart buttons, watched toggle,
// match action and playback assessment hints.
@Composable
private fun LazyItemScope.VideoDetailItem(
    item: VideoItem,
    palette: ArtworkPalette,
    model: VideoDetailViewModel,
    state: State<VideoDetailUiState>,
    onMatch: (MatchTarget) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The hint appears only while the match awaits confirmation.
        if (item.metadata.status == MatchStatus.NeedsConfirmation) {
            Text(
                stringResource(R.string.video_match_needs_confirmation),
                color = palette.accent,
                style = TalnoToType.support,
            )
        }
        // Only a positive resume position offers continue and restart; zero or below falls back to
        // a single full-width play button.
        if (state.value.resumeMs > 0L) {
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                NeoButton(
                    stringResource(R.string.video_continue_at, formatDuration(state.value.resumeMs)),
                    { model.play() },
                    Modifier.weight(1f),
                    TalnoToIcons.play,
                    NeoButtonStyle.Tinted,
                    accent = palette.accent,
                )
                // Restart has no weight, so it takes its own width and continue fills the rest of
                // the row.
                NeoButton(
                    stringResource(R.string.video_restart),
                    { model.play(true) },
                    style = NeoButtonStyle.Secondary,
                )
            }
        } else {
            NeoButton(
                stringResource(R.string.video_play),
                { model.play() },
                Modifier.fillMaxWidth(),
                TalnoToIcons.play,
                NeoButtonStyle.Tinted,
                accent = palette.accent,
            )
        }
        // The label names the opposite of the current watched state, so pressing it flips that
        // state.
        NeoButton(
            stringResource(
                if (item.userData.watched) R.string.video_mark_unwatched else R.string.video_mark_watched,
            ),
            model::toggleWatched,
            Modifier.fillMaxWidth(),
            TalnoToIcons.check,
            NeoButtonStyle.Secondary,
        )
        // Items of kind Other never offer matching.
        if (item.kind != VideoKind.Other) {
            // Episodes are matched through their series, everything else as a movie.
            val target = if (item.kind == VideoKind.Episode) {
                // An episode without a seriesKey gets a null target here, so it gets no match
                // button at all.
                item.seriesKey?.let { MatchTarget.Series(it) }
            } else {
                MatchTarget.Movie(item.id)
            }
            // The match button is drawn only when a target exists; a null target leaves the block
            // empty.
            target?.let {
                NeoButton(
                    stringResource(R.string.video_match_action),
                    { onMatch(it) },
                    Modifier.fillMaxWidth(),
                    TalnoToIcons.search,
                    NeoButtonStyle.Secondary,
                )
            }
        }
        // With no assessment yet, neither playback hint is shown.
        state.value.assessment?.let { assessment ->
            if (assessment.videoMissing) {
                Text(
                    stringResource(
                        R.string.video_hint_video_missing,
                        VideoCodecLabels.video(item.videoMime) ?: "",
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = TalnoToType.support,
                )
            }
            if (assessment.audioMissing) {
                Text(
                    stringResource(
                        R.string.video_hint_audio_missing,
                        VideoCodecLabels.audio(item.audioMime) ?: "",
                    ),
                    color = MaterialTheme.colorScheme.error,
                    style = TalnoToType.support,
                )
            }
        }
    }
}
