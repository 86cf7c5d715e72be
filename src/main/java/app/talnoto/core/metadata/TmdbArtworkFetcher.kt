package app.talnoto.core.metadata

import app.talnoto.core.data.artwork.ArtworkCacheStore
import app.talnoto.core.data.video.ArtworkFetcher
import app.talnoto.core.data.video.ImageKind
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import kotlin.io.use

/**
 * [ArtworkFetcher] concreto su TMDb: scarica i byte dell'immagine da
 * `<imageBaseUrl>/<bucket><remotePath>` e li consegna a [ArtworkCacheStore].
 * Bucket: `w500` per poster e poster di stagione, `w780` per il backdrop,
 * `w300` per la miniatura del frame episodio.
 *
 * Errori durante il download e risposte HTTP non-2xx producono null.
 */
class TmdbArtworkFetcher internal constructor(
    private val cache: ArtworkCacheStore,
    private val client: OkHttpClient = TmdbVideoMetadataProvider.defaultClient(),
    private val imageBaseUrl: String = "https://image.tmdb.org/t/p",
) : ArtworkFetcher {

    override suspend fun fetch(kind: ImageKind, remotePath: String): String? {
        val sizeBucket = sizeBucketFor(kind)
        val kindTag = kind.name
        // A cache hit returns before any network call.
        cache.cachedPath(PROVIDER, kindTag, remotePath, sizeBucket)?.let { return it }
        // remotePath is appended right after the bucket, so it must begin with "/"; Backdrop with
        // "/abc.jpg" gives ".../t/p/w780/abc.jpg".
        val url = "$imageBaseUrl/$sizeBucket$remotePath"
        val bytes = download(url) ?: return null
        return cache.store(PROVIDER, kindTag, remotePath, sizeBucket, bytes)
    }

    private suspend fun download(url: String): ByteArray? = withContext(Dispatchers.IO) {
        try {
            // use closes the response on every path.
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) null else response.body.bytes()
            }
        } catch (e: Exception) {
            // Download fallito: nessuna immagine.
            null
        }
    }

    private fun sizeBucketFor(kind: ImageKind): String = when (kind) {
        ImageKind.Poster, ImageKind.SeasonPoster -> "w500"
        ImageKind.Backdrop -> "w780"
        ImageKind.EpisodeStill -> "w300"
        // AlbumCover throws IllegalStateException instead of returning null, and since fetch
        // resolves the bucket first, it throws before any cache lookup.
        ImageKind.AlbumCover -> error("ImageKind.AlbumCover non è supportato da TmdbArtworkFetcher")
    }

    private companion object {
        const val PROVIDER = "tmdb"
    }
}
