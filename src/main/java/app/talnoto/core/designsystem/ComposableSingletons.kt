/*
 * Holds reusable composable lambdas as fields of one object, so each lambda is created once and
 * can be handed to any slot that expects that function type. The bitmap and handle lambdas draw
 * their own content, and the label lambdas are `RowScope` receivers that render a localized
 * string.
 */
@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")

package app.talnoto.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

internal object ComposableSingletons {
    /**
     * A null bitmap emits nothing, so the slot stays empty rather than showing a placeholder.
     */
    val croppedImage: @Composable (ImageBitmap?) -> Unit =
        { bitmap ->
            bitmap?.let {
                // `Crop` fills the whole area and keeps the aspect ratio, cutting off overflow; a
                // null description marks the image as decorative.
                Image(
                    bitmap = it,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
        }

    /**
     * Padding comes before size and clip, so the node is 28 dp tall, but only the 36×4 dp pill is
     * clipped and tinted.
     */
    val sheetHandle: @Composable () -> Unit =
        {
            Box(
                Modifier
                    .padding(vertical = 12.dp)
                    .width(36.dp)
                    .height(4.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)),
            )
        }

    /**
     * The `RowScope` receiver lets this be passed directly as button content.
     */
    val closeLabel: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.ds_close))
        }

    val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.ds_cancel))
        }

    /**
     * Renders the same string resource as `cancelLabel`.
     */
    val otherCancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(stringResource(R.string.ds_cancel))
        }
}
