package app.talnoto.core.scanner

import android.media.MediaScannerConnection
import android.net.Uri
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * Counts down completed scans and resumes the waiting coroutine once all pending scans
 * have completed.
 */
private class PublishPendingMediaListener(
    private val remaining: Ref.IntRef,
    private val cont: CancellableContinuation<Unit>,
) : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // Each completed scan counts down. isActive ensures a single resume and ignores extra
        // callbacks or a cancelled waiter.
        remaining.element--
        if (remaining.element <= 0 && cont.isActive) cont.resume(Unit)
    }
}
