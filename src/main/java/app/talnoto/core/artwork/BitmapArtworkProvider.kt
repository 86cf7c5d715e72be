package app.talnoto.core.artwork

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.LruCache
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [ArtworkProvider] for `content://`, `file://` and `http(s)://` artwork. Remote images go through
 * [remote], which downloads them into its cache and hands back the local file. Each image is
 * decoded at its [SizeBuckets] size, the shorter side scaled down to the bucket, and recent
 * bitmaps stay in memory up to [maxBytes]. Anything that can't be opened or decoded gives null.
 */
class BitmapArtworkProvider(
    private val context: Context,
    private val remote: RemoteArtworkFetcher,
    maxBytes: Int = (Runtime.getRuntime().maxMemory() / 8).toInt(),
) : ArtworkProvider {
    private val memory =
        object : LruCache<String, Bitmap>(maxBytes) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }

    override suspend fun load(uri: String, sizePx: Int): Bitmap? {
        val bucket = SizeBuckets.bucketFor(sizePx)
        val key = "$bucket|$uri"
        memory.get(key)?.let { return it }
        val bitmap = runCatching { read(uri, bucket) }.getOrNull() ?: return null
        memory.put(key, bitmap)
        return bitmap
    }

    private suspend fun read(uri: String, bucket: Int): Bitmap? {
        val parsed = Uri.parse(uri)
        return when (parsed.scheme?.lowercase()) {
            "http", "https" -> remote.fetch(uri)?.let { read(if (it.startsWith("/")) Uri.fromFile(File(it)).toString() else it, bucket) }
            "file" -> parsed.path?.let { path -> decode(bucket) { File(path).inputStream() } }
            "content", "android.resource" -> decode(bucket) { context.contentResolver.openInputStream(parsed) }
            else -> null
        }
    }

    /** Two passes over [open]: the bounds pick the power-of-two sample size, then the pixels. */
    private suspend fun decode(bucket: Int, open: () -> InputStream?): Bitmap? =
        withContext(Dispatchers.IO) {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            (open() ?: return@withContext null).use { BitmapFactory.decodeStream(it, null, bounds) }
            val shorter = minOf(bounds.outWidth, bounds.outHeight)
            if (shorter <= 0) return@withContext null
            var sample = 1
            while (shorter / (sample * 2) >= bucket) sample *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sample }
            val decoded = open()?.use { BitmapFactory.decodeStream(it, null, options) } ?: return@withContext null
            val scale = bucket.toFloat() / minOf(decoded.width, decoded.height)
            if (scale >= 1f) {
                decoded
            } else {
                Bitmap.createScaledBitmap(
                    decoded,
                    (decoded.width * scale).toInt().coerceAtLeast(1),
                    (decoded.height * scale).toInt().coerceAtLeast(1),
                    true,
                )
            }
        }
}
