package app.talnoto.core.playback

import app.talnoto.core.artwork.ArtworkProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.data.HistoryRepository
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.QueueStore
import app.talnoto.core.data.cloud.CloudStreamResolver

/**
 * What the playback service needs from the object graph.
 */
interface PlaybackServiceDependencies {
    val libraryRepository: LibraryRepository
    val queueStore: QueueStore
    val artworkProvider: ArtworkProvider
    val historyRepository: HistoryRepository
    val cloudStreams: CloudStreamResolver
    /**
     * PlayTracker takes a Clock to measure heard time and session start.
     */
    val clock: Clock

    /** Whether playback is currently allowed. */
    fun isPlaybackAllowed(): Boolean
}
