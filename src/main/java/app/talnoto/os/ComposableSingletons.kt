/*
 * Keeps composable lambdas as object properties built once, so every reader gets the same instance
 * rather than a fresh lambda.
 */
package app.talnoto.os

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.talnoto.core.designsystem.ScreenTitle

@Suppress("ktlint:standard:property-naming")
internal object ComposableSingletons {
    val searchTitle: @Composable (() -> Unit) =
        @Composable {
            ScreenTitle(stringResource(app.talnoto.feature.search.R.string.search_title))
        }

    val emptyContent: @Composable (() -> Unit) = @Composable {}
}
