/*
 * Supplies Media3 with artwork bitmaps: URIs are resolved through the artwork provider at one
 * fixed pixel size, and raw bytes are decoded with BitmapFactory. Each request runs as a coroutine
 * in the given scope and is returned as a Guava future.
 */
package app.talnoto.core.playback

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.media3.common.util.BitmapLoader

import app.talnoto.core.artwork.ArtworkProvider

import com.google.common.util.concurrent.ListenableFuture

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.guava.future

/**
 * [BitmapLoader] Media3 che carica le copertine tramite [ArtworkProvider].
 */
class ArtworkBitmapLoader(
    private val scope: CoroutineScope,
    private val provider: ArtworkProvider,
    private val sizePx: Int = 512,
) : BitmapLoader {

    /**
     * Any image mime, such as image/png, is accepted.
     */
    override fun supportsMimeType(mimeType: String) = mimeType.startsWith("image/")

    override fun decodeBitmap(data: ByteArray): ListenableFuture<Bitmap> =
        scope.future { BitmapFactory.decodeByteArray(data, 0, data.size) ?: error("immagine non decodificabile") }

    override fun loadBitmap(uri: Uri): ListenableFuture<Bitmap> =
        scope.future { provider.load(uri.toString(), sizePx) ?: error("nessuna copertina") }
}
