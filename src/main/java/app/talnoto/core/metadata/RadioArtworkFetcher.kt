package app.talnoto.core.metadata

import app.talnoto.core.artwork.RemoteArtworkFetcher
import app.talnoto.core.data.artwork.ArtworkCacheStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * [RemoteArtworkFetcher] for Internet-radio station logos. Logo bytes downloaded from the
 * station's artwork URL land in [ArtworkCacheStore] under the [PROVIDER] coordinate keyed by
 * that URL. Per-URL single-flight ([locks]) coalesces concurrent downloads of the same logo.
 * Download failures yield `null`.
 */
class RadioArtworkFetcher(
    private val cache: ArtworkCacheStore,
    private val client: OkHttpClient = defaultClient(),
) : RemoteArtworkFetcher {
    /**
     * Entries are never removed, so there is one Mutex per distinct URL ever requested.
     */
    private val locks = ConcurrentHashMap<String, Mutex>()

    override suspend fun fetch(url: String): String? {
        // Lock-free fast path: cache hits never wait behind an in-flight download.
        cache.cachedPath(PROVIDER, KIND, url, SIZE_BUCKET)?.let { return it }
        val lock = locks.computeIfAbsent(url) { Mutex() }
        return lock.withLock {
            // Re-check inside the lock: another waiter may have populated the entry.
            cache.cachedPath(PROVIDER, KIND, url, SIZE_BUCKET)?.let { return@withLock it }
            // Failures are not cached, so a later fetch of the same URL retries the download.
            val bytes = download(url) ?: return@withLock null
            cache.store(PROVIDER, KIND, url, SIZE_BUCKET, bytes)
        }
    }

    /**
     * A non-2xx status or any exception, timeouts included, yields null; execute blocks, hence the
     * IO dispatcher.
     */
    private suspend fun download(url: String): ByteArray? =
        withContext(Dispatchers.IO) {
            try {
                val response = client.newCall(Request.Builder().url(url).build()).execute()
                // use closes the response on both the success and the error branch.
                response.use { if (it.isSuccessful) it.body.bytes() else null }
            } catch (_: Exception) {
                null
            }
        }

    companion object {
        private const val PROVIDER = "radio-browser"
        private const val KIND = "logo"

        /** Logo bytes are stored as-delivered; one bucket, no resize. */
        private const val SIZE_BUCKET = "logo"

        /** Station logos: small images; short timeouts. */
        fun defaultClient(): OkHttpClient =
            OkHttpClient
                .Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .callTimeout(8, TimeUnit.SECONDS)
                .build()
    }
}
