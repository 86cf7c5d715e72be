package app.talnoto.core.metadata

import app.talnoto.core.data.artwork.ArtworkCacheStore
import app.talnoto.core.data.music.AlbumArtworkFetcher
import app.talnoto.core.data.video.ImageKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * [AlbumArtworkFetcher] on the Cover Art Archive: reads the image list of the release (then of its
 * release group), downloads the front cover's 500 px thumbnail (the full image when it has none)
 * into [ArtworkCacheStore] and returns the local path. A miss or a failed download gives null.
 */
class CoverArtArchiveFetcher(
    private val cache: ArtworkCacheStore,
    private val client: OkHttpClient = MusicBrainzProvider.defaultClient(),
    private val baseUrl: String = "https://coverartarchive.org",
) : AlbumArtworkFetcher {

    private val json = Json { ignoreUnknownKeys = true }

    override suspend fun fetchFrontCover(releaseMbid: String?, releaseGroupMbid: String?): String? {
        val targets = listOfNotNull(releaseMbid?.let { "release/$it" }, releaseGroupMbid?.let { "release-group/$it" })
        for (target in targets) {
            cache.cachedPath(PROVIDER, KIND, target, SIZE_BUCKET)?.let { return it }
            val list = download("$baseUrl/$target")
                ?.let { runCatching { json.decodeFromString(CaaResponseDto.serializer(), it.decodeToString()) }.getOrNull() }
            val front = list?.images?.firstOrNull { it.front } ?: continue
            val bytes = (front.thumbnails?.medium ?: front.image)?.let { download(it) } ?: continue
            return cache.store(PROVIDER, KIND, target, SIZE_BUCKET, bytes)
        }
        return null
    }

    private suspend fun download(url: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { if (it.isSuccessful) it.body.bytes() else null }
        } catch (_: Exception) {
            null
        }
    }

    private companion object {
        const val PROVIDER = "coverartarchive"
        val KIND = ImageKind.AlbumCover.name
        const val SIZE_BUCKET = "500"
    }
}
