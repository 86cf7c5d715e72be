package app.talnoto.core.data.artwork

/**
 * Boundary between the fetcher and persistent storage for artwork variants.
 */
interface ArtworkCacheStore {
    /** Local absolute path of a cached variant, or null on miss. Touches recency. */
    fun cachedPath(provider: String, kind: String, remotePath: String, sizeBucket: String): String?

    /** Writes bytes for a variant; returns the local absolute path. */
    fun store(
        provider: String,
        kind: String,
        remotePath: String,
        sizeBucket: String,
        bytes: ByteArray,
    ): String

    /** Evicts least-recently-used files until total size <= maxBytes. */
    fun enforceBudget(maxBytes: Long)

    /**
     * Sum of the sizes of all stored variants.
     */
    fun totalBytes(): Long

    /**
     * Removes every cached variant.
     */
    fun clearAll()
}
