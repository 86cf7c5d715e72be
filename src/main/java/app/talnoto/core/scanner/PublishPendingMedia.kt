package app.talnoto.core.scanner

import android.media.MediaScannerConnection

import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine

/** Pubblica i file in [paths] e ritorna quando il media scanner li ha indicizzati. */
internal suspend fun publishPaths(scanner: MediaStoreLibraryScanner, paths: Array<String>) =
    suspendCancellableCoroutine<Unit> { continuation ->
        val pending = Ref.IntRef().apply { element = paths.size }
        if (paths.isEmpty()) {
            continuation.resume(Unit)
            return@suspendCancellableCoroutine
        }
        // The scanner calls back once per path, so the counter reaches zero only after the last
        // one. isActive prevents resuming a call that has already been cancelled.
        MediaScannerConnection.scanFile(
            scanner.context,
            paths,
            null,
            { _, _ ->
                // Riprende solo quando l'ultimo file è stato indicizzato.
                pending.element--
                if (pending.element == 0 && continuation.isActive) continuation.resume(Unit)
            },
        )
    }
