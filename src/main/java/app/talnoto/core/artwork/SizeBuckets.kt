package app.talnoto.core.artwork

/**
 * Size buckets for the artwork pipeline.
 *
 * Maps a requested size to the smallest bucket that fits it, or to the largest bucket when the
 * request exceeds them all.
 */
object SizeBuckets {
    private val BUCKETS = intArrayOf(128, 256, 512, 1024)

    /**
     * Examples: 300 → 512, 128 → 128, 5000 → 1024, zero or negative → 128.
     */
    fun bucketFor(requestedPx: Int): Int =
        BUCKETS.firstOrNull { it >= requestedPx } ?: BUCKETS.last()
}
