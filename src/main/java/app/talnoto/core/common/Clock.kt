package app.talnoto.core.common

/**
 * Injectable millisecond clock.
 *
 * Inject this instead of `System.currentTimeMillis()` so use cases stay testable.
 */
fun interface Clock {
    fun nowMs(): Long

    companion object {
        /**
         * Wall-clock time, so it can jump when the device clock changes.
         */
        val System: Clock = Clock { java.lang.System.currentTimeMillis() }
    }
}
