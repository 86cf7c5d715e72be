/*
 * Holds three fixed composable content lambdas for the now-playing screen: two one-line labels for
 * row-scoped slots, and the body of a lyrics sheet. Each is a val of an object, so it is built
 * once and every read returns the same lambda instance. None takes parameters, so all of their
 * text comes from string resources.
 */
package app.talnoto.feature.nowplaying

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.NeoIcon
import app.talnoto.core.designsystem.TalnoToIcons
import app.talnoto.core.designsystem.TalnoToType

object ComposableSingletonsNowPlayingScreen {
    /**
     * The label is resolved from resources each time it composes, not when the object is created.
     */
    val skipButtonLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.np_skip)) }

    /**
     * A centered column padded 24dp left and right and 32dp top and bottom, stacking icon, title
     * and placeholder from the top.
     */
    val lyricsSheetLambda: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null content description keeps the icon out of accessibility output, since the
            // title below names the sheet.
            NeoIcon(
                TalnoToIcons.lyrics,
                contentDescription = null,
                modifier = Modifier.size(40.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                stringResource(R.string.np_lyrics),
                modifier = Modifier.padding(top = 12.dp),
                style = TalnoToType.sectionTitle,
            )
            // TextAlign.Center keeps wrapped lines centered; the column's horizontal alignment
            // only centers the text box.
            Text(
                stringResource(R.string.np_lyrics_placeholder),
                modifier = Modifier.padding(top = 4.dp),
                style = TalnoToType.body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }

    val clearQueueLambda: @Composable RowScope.() -> Unit =
        { Text(stringResource(R.string.np_clear_queue)) }
}
