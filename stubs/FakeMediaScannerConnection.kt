// Stand-in for the media scanner that MediaScannerConnection reaches, part of the MediaStore
// stand-in (FakeMediaStore.kt, which reads its folder on each query): it reports each requested path
// as scanned at once. Robolectric's own shadow of MediaScannerConnection never calls back, so a
// scanner would wait out its timeout. src/test/resources/robolectric.properties installs this shadow.
package app.talnoto.stubs

import android.content.Context
import android.media.MediaScannerConnection
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(MediaScannerConnection::class)
class FakeMediaScannerConnection {
    companion object {
        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>?, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
            paths?.forEach { callback?.onScanCompleted(it, null) }
        }
    }
}
