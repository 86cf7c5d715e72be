package app.talnoto.core.playback

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi

/**
 * Network sources (HTTP(S) and talnoto-cloud) use the network wake mode,
 * which also holds a Wi-Fi lock; everything else uses the local wake mode.
 */
@OptIn(UnstableApi::class)
fun wakeModeFor(uriScheme: String?): Int = when {
    // A null scheme matches none of these and falls through to the local wake mode.
    uriScheme.equals("http", ignoreCase = true) ||
        uriScheme.equals("https", ignoreCase = true) ||
        uriScheme.equals("talnoto-cloud", ignoreCase = true) ->
        C.WAKE_MODE_NETWORK
    else -> C.WAKE_MODE_LOCAL
}
