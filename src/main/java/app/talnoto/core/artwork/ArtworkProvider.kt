package app.talnoto.core.artwork

import android.graphics.Bitmap

/**
 * Source of artwork bitmaps.
 */
interface ArtworkProvider {
    /** Loads the artwork referenced by [uri], sized for [sizePx] pixels. */
    suspend fun load(uri: String, sizePx: Int): Bitmap?
}
