package app.talnoto.os

import android.app.Application

import app.talnoto.core.artwork.ArtworkProvider
import app.talnoto.core.common.Clock
import app.talnoto.core.data.HistoryRepository
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.QueueStore
import app.talnoto.core.data.cloud.CloudStreamResolver
import app.talnoto.core.playback.PlaybackServiceDependencies

/**
 * Serves the playback service's dependencies from one lazily built graph.
 */
class TalnoToApplication :
    Application(),
    PlaybackServiceDependencies {
    // Built on first use. The playback service reads its dependencies through
    // the graph, so they are available even when no activity has run yet.
    val graph: AppGraph by lazy { AppGraph(this) }

    /**
     * Each getter reads graph on every call rather than caching, so the first read builds the
     * whole graph.
     */
    override val libraryRepository: LibraryRepository get() = graph.library

    override val queueStore: QueueStore get() = graph.queueStore

    override val historyRepository: HistoryRepository get() = graph.history

    override val artworkProvider: ArtworkProvider get() = graph.artwork

    override val clock: Clock get() = graph.clock

    override val cloudStreams: CloudStreamResolver get() = graph.cloudStreams

    // Playback is allowed only while the current license state is usable.
    override fun isPlaybackAllowed(): Boolean = graph.license.state.value.isUsable
}
