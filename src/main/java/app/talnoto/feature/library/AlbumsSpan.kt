/*
 * Adapts a per-album grid span function to the index-based form, looking up albums[index] first.
 */
package app.talnoto.feature.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import app.talnoto.core.model.Album

private class AlbumsSpan(
    private val span: (LazyGridItemSpanScope, Album) -> GridItemSpan,
    private val albums: List<Album>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The span scope passes through unchanged, so span can read the grid's line span values.
     */
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, albums[index])
}
