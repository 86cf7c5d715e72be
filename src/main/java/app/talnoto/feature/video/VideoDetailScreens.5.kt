package app.talnoto.feature.video

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.talnoto.core.designsystem.TalnoToType
import app.talnoto.core.model.VideoItem

/*
 * Overview section of the video detail list: a heading and the overview text.
 */

@Composable
private fun LazyItemScope.VideoOverviewItem(overview: String, item: VideoItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp),
    ) {
        // Heading semantics let screen readers such as TalkBack jump to this section by heading
        // navigation.
        Text(
            text = stringResource(R.string.video_section_overview),
            color = MaterialTheme.colorScheme.primary,
            style = TalnoToType.micro,
            modifier = Modifier.semantics { heading() },
        )
        // The tag embeds item.id, so overviews of different videos never share a tag. The 6.dp top
        // padding is the only spacing between the heading and the text.
        OverviewText(
            text = overview,
            animationTag = "video-overview-${item.id}",
            modifier = Modifier.padding(top = 6.dp),
        )
    }
}
