/*
 * Holds reusable composable lambdas for lazy list items on the cloud screen: a centered loading
 * spinner and an empty-state message. Each is typed as @Composable LazyItemScope.() -> Unit, so a
 * caller can pass it directly as the content of a single lazy item.
 */
package app.talnoto.feature.cloud

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.talnoto.core.designsystem.TalnoToType

// Centered loading spinner shown as a list item.
internal val progressItem: @Composable LazyItemScope.() -> Unit = {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(32.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // The spinner is fixed at 28dp with a 3dp stroke. With 32dp padding on every side, the row
        // is about 92dp tall (28 + 32 + 32). The Row centers the spinner horizontally and keeps it
        // at the top.
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp),
            strokeWidth = 3.dp,
        )
    }
}

/**
 * Shows the R.string.cloud_empty text across the full width. The text is centered and uses the
 * muted onSurfaceVariant color.
 */
internal val emptyTextItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.cloud_empty),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = TalnoToType.body,
        textAlign = TextAlign.Center,
    )
}
