package app.talnoto.core.data.fake

import app.talnoto.core.model.VideoItem

/** Most recently played first; items never played count as 0 and sort last. */
internal class ContinueWatchingComparator : Comparator<VideoItem> {
    override fun compare(a: VideoItem, b: VideoItem): Int =
        compareValues(b.userData.lastPlayedMs ?: 0L, a.userData.lastPlayedMs ?: 0L)
}

/** Newest first by dateAddedMs. */
internal class RecentlyAddedComparator : Comparator<VideoItem> {
    override fun compare(a: VideoItem, b: VideoItem): Int = compareValues(b.dateAddedMs, a.dateAddedMs)
}
