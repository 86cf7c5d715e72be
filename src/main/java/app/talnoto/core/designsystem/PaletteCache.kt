package app.talnoto.core.designsystem

import android.util.LruCache
import androidx.compose.ui.graphics.Color

/**
 * Bounded LRU for artwork palettes, keyed by URI. A null palette is stored as [NONE].
 */
internal object PaletteCache {
    /**
     * Holds at most 128 entries; least recently used ones are evicted first.
     */
    private val cache = LruCache<String, ArtworkPalette>(128)
    private val NONE = ArtworkPalette(Color.Unspecified, Color.Unspecified)

    /**
     * Null means not cached; a cached "no palette" comes back as the marker, so callers check
     * isNone.
     */
    operator fun get(uri: String): ArtworkPalette? = cache.get(uri)

    fun put(uri: String, palette: ArtworkPalette?) {
        // LruCache rejects null values, so null is stored as the NONE marker.
        cache.put(uri, palette ?: NONE)
    }

    /** True only for the marker stored in place of a null palette. */
    fun isNone(p: ArtworkPalette): Boolean = p === NONE
}
