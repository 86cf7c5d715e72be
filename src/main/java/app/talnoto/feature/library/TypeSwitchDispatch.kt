package app.talnoto.feature.library

import java.util.Objects

/** Type bucket of an [AlbumRow]: 0 for a disc header, 1 for a track, -1 for `null`, -2 for anything else. */
internal fun switchDispatch(o: Any?, startCase: Int): Int {
        // Throws IndexOutOfBoundsException unless the start case is 0, 1 or 2.
        Objects.checkIndex(startCase, 3)
    if (o == null) return -1
    return when (startCase) {
        0 -> when (o) {
            is AlbumRow.DiscHeader -> 0
            is AlbumRow.TrackItem -> 1
            else -> -2
        }
        // Starting at case 1 skips the disc header test, so headers give -2.
        1 -> if (o is AlbumRow.TrackItem) {
            1
        } else {
            -2
        }
        else -> -2
    }
}
