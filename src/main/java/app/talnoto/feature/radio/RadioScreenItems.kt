/*
 * Wraps shared row composables as LazyItemScope extensions so each can be called inside a lazy
 * list item; the two hint variants differ only in the string resource they resolve.
 */
package app.talnoto.feature.radio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

// Fixed list items: loading indicator, search hint and empty-search message.

@Composable
internal fun LazyItemScope.LoadingRowItem() = LoadingRow()

@Composable
internal fun LazyItemScope.SearchHintItem() = HintRow(stringResource(R.string.radio_search_hint_message))

@Composable
internal fun LazyItemScope.EmptySearchItem() = HintRow(stringResource(R.string.radio_search_empty))
