package app.talnoto.core.playback

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession

import app.talnoto.core.data.cloud.cloudFileId
import app.talnoto.core.model.RepeatMode

import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures

import java.io.IOException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.guava.future

/**
 * Service di riproduzione.
 *
 * Componenti: [ExoPlayer] con audio focus e gestione dell'audio becoming-noisy;
 * [MediaLibrarySession] col callback di browse su [LibraryTree]; `onTaskRemoved` ferma
 * il service se non sta riproducendo. Le dipendenze arrivano dall'Application tramite
 * [PlaybackServiceDependencies].
 */
class PlaybackService : MediaLibraryService() {

    private lateinit var deps: PlaybackServiceDependencies
    private lateinit var player: ExoPlayer
    private lateinit var session: MediaLibrarySession
    private lateinit var tree: LibraryTree
    private lateinit var tracker: PlayTracker
    private lateinit var persister: QueuePersister
    /**
     * SupervisorJob: one failing child, such as a failed future, does not cancel the other jobs in
     * scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun onCreate() {
        super.onCreate()
        // Throws ClassCastException if the Application does not implement
        // PlaybackServiceDependencies.
        deps = application as PlaybackServiceDependencies
        tree = LibraryTree(
            deps.libraryRepository,
            LibraryTree.Labels(
                root = getString(R.string.tree_root),
                albums = getString(R.string.tree_albums),
                artists = getString(R.string.tree_artists),
                playlists = getString(R.string.tree_playlists),
                recent = getString(R.string.tree_recent),
            ),
        )

        // Stream cloud: a ogni apertura del file, un URI pCloud viene risolto nell'indirizzo
        // effettivo del file; gli altri URI passano invariati.
        val dataSourceFactory = ResolvingDataSource.Factory(DefaultDataSource.Factory(this)) { dataSpec ->
            val id = cloudFileId(dataSpec.uri.toString()) ?: return@Factory dataSpec
            // Throwing makes the load fail as a source error instead of opening the unresolved
            // cloud URI.
            val url = deps.cloudStreams.resolve(id) ?: throw IOException("pCloud: indirizzo del file non disponibile")
            dataSpec.withUri(Uri.parse(url))
        }
        player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(this).setDataSourceFactory(dataSourceFactory))
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                /* handleAudioFocus = */ true,
            )
            .setHandleAudioBecomingNoisy(true)
            .setWakeMode(C.WAKE_MODE_LOCAL)
            .build()
        // Recording is launched on scope so the tracker callback does not wait for the repository.
        tracker = PlayTracker(deps.clock) { scope.launch { deps.historyRepository.record(it) } }
        player.addListener(HistoryListener())
        // Persistenza continua della coda.
        persister = QueuePersister(player, deps.queueStore, scope).also { it.start() }

        // Without a launch intent, no session activity is set.
        val sessionActivity = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
        session = MediaLibrarySession.Builder(this, player, LibraryCallback())
            .setBitmapLoader(ArtworkBitmapLoader(scope, deps.artworkProvider))
            .apply { sessionActivity?.let { setSessionActivity(it) } }
            .build()

        // Ripristina l'ultima coda salvata, senza avviare la riproduzione.
        scope.launch { restoreQueue() }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession = session

    override fun onTaskRemoved(rootIntent: Intent?) {
        // The service keeps running after the task is swiped away only if it is set to play and
        // has items.
        if (!player.playWhenReady || player.mediaItemCount == 0) stopSelf()
    }

    override fun onDestroy() {
        // Chiusura della sessione: chiude l'ascolto in corso e salva l'ultima coda.
        tracker.onItemEnded(EndReason.Stopped)
        // Take the snapshot before the player is released so it still reflects the player's queue
        // and position.
        persister.snapshot()?.let { snapshot ->
            runBlocking(Dispatchers.IO) { runCatching { deps.queueStore.save(snapshot) } }
        }
        persister.stop()
        session.release()
        player.release()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Rimette in coda l'ultima coda salvata (senza avviare la riproduzione). Se esiste già
     * una coda in memoria, non la sovrascrive.
     */
    private suspend fun restoreQueue() {
        if (player.mediaItemCount > 0) return
        val saved = deps.queueStore.load() ?: return
        val tracks = deps.libraryRepository.tracksByIds(saved.trackIds)
        // The service suspends while loading the saved queue and its tracks, so a controller may
        // have filled the player in the meantime. Check again so that queue is not overwritten.
        if (tracks.isEmpty() || player.mediaItemCount > 0) return
        // If the saved current track no longer resolves, or currentIndex is out of range,
        // indexOfFirst gives -1 and playback starts from the first track. Example: saved [a,b,c]
        // at index 1 with b gone gives tracks [a,c] and index 0.
        val index = tracks.indexOfFirst { it.id == saved.trackIds.getOrNull(saved.currentIndex) }.coerceAtLeast(0)
        // Keep the saved position only when the chosen track is the saved one. Otherwise b's
        // position would be applied to a, so it starts at 0.
        val startMs = saved.positionMs.takeIf { tracks[index].id == saved.trackIds.getOrNull(saved.currentIndex) } ?: 0L
        player.setMediaItems(tracks.map(MediaItems::fromTrack), index, startMs)
        player.shuffleModeEnabled = saved.shuffle
        player.repeatMode = when (saved.repeat) {
            RepeatMode.All -> Player.REPEAT_MODE_ALL
            RepeatMode.One -> Player.REPEAT_MODE_ONE
            RepeatMode.Off -> Player.REPEAT_MODE_OFF
        }
        player.prepare()
    }

    private inner class HistoryListener : Player.Listener {

        /**
         * Ferma subito ogni tentativo di play quando le dipendenze non consentono la
         * riproduzione.
         */
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // This undoes any play request while playback is not allowed, whichever controller
            // sent it.
            if (playWhenReady && !deps.isPlaybackAllowed()) player.pause()
        }

        // Il cambio traccia chiude l'ascolto della precedente e ne apre uno nuovo.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Sceglie la wake mode in base allo schema dell'URI della sorgente.
            player.setWakeMode(wakeModeFor(mediaItem?.localConfiguration?.uri?.scheme))
            // The previous listen is closed before the new item's listen is opened.
            tracker.onItemEnded(
                when (reason) {
                    // Repeating an item counts as a natural end, the same as auto-advance.
                    Player.MEDIA_ITEM_TRANSITION_REASON_REPEAT,
                    Player.MEDIA_ITEM_TRANSITION_REASON_AUTO -> EndReason.Natural
                    Player.MEDIA_ITEM_TRANSITION_REASON_SEEK -> EndReason.UserSkip
                    else -> EndReason.Stopped
                },
            )
            mediaItem?.startTracking()
        }

        /**
         * Copre le transizioni play↔pause (non il cambio traccia, gestito sopra).
         */
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Se nessun ascolto è aperto, lo apre per l'item corrente.
            if (isPlaying && !tracker.isActive) player.currentMediaItem?.startTracking()
            tracker.onPlayingChanged(isPlaying)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // When the last item ends there is no transition, so its listen is closed here.
            if (playbackState == Player.STATE_ENDED) tracker.onItemEnded(EndReason.Natural)
        }

        private fun MediaItem.startTracking() {
            // A missing duration is passed as 0.
            tracker.onItemStarted(mediaId, mediaMetadata.durationMs ?: 0L)
            // If the player is already playing, onIsPlayingChanged will not fire, so sync the
            // state right after opening.
            tracker.onPlayingChanged(player.isPlaying)
        }
    }

    private inner class LibraryCallback : MediaLibrarySession.Callback {

        override fun onConnect(
            session: MediaSession,
            controller: MediaSession.ControllerInfo,
        ): MediaSession.ConnectionResult {
            // Rifiuta i controller di altre app che non sono fidati.
            if (controller.packageName != packageName && !controller.isTrusted) {
                return MediaSession.ConnectionResult.reject()
            }
            return super.onConnect(session, controller)
        }

        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            params: LibraryParams?,
        ) = Futures.immediateFuture(LibraryResult.ofItem(tree.root(), params))

        override fun onGetChildren(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: LibraryParams?,
        ) = scope.future {
            val children = ImmutableList.copyOf(tree.children(parentId, page, pageSize))
            LibraryResult.ofItemList(children, params)
        }

        override fun onGetItem(
            session: MediaLibrarySession,
            browser: MediaSession.ControllerInfo,
            mediaId: String,
        ) = scope.future {
            // An unknown id answers RESULT_ERROR_BAD_VALUE.
            tree.item(mediaId)?.let { LibraryResult.ofItem(it, null) }
                ?: LibraryResult.ofError(LibraryResult.RESULT_ERROR_BAD_VALUE)
        }

        /**
         * Risolve i media-id (come li espone il browse) a item con URI, così da poterli
         * riprodurre; scarta quelli che restano senza URI.
         */
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: MutableList<MediaItem>,
        ) = scope.future {
            mediaItems.mapNotNull { item ->
                when {
                    // Items that already have a URI pass through unchanged. Ids that resolve to
                    // nothing, or to an item without a URI, are dropped, so the result can be
                    // shorter than the request.
                    item.localConfiguration != null -> item
                    else -> tree.item(item.mediaId)?.takeIf { it.localConfiguration != null }
                }
            }.toMutableList()
        }

        /**
         * Riprende dalla coda salvata, dalla traccia e dalla posizione in cui si era fermata.
         * Senza coda salvata, o se nessuna sua traccia è più disponibile, fallisce.
         */
        override fun onPlaybackResumption(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            isForPlayback: Boolean,
        ) = scope.future {
            // A thrown exception fails the returned future, which makes the resumption fail.
            val saved = deps.queueStore.load() ?: throw IllegalStateException("nessuna coda salvata")
            val tracks = deps.libraryRepository.tracksByIds(saved.trackIds)
            if (tracks.isEmpty()) throw IllegalStateException("coda salvata non pi\u00f9 disponibile")
            // Uses the same fallback as restoreQueue: first track at 0 ms when the saved current
            // track is missing.
            val index = tracks.indexOfFirst { it.id == saved.trackIds.getOrNull(saved.currentIndex) }
                .coerceAtLeast(0)
            MediaSession.MediaItemsWithStartPosition(
                tracks.map(MediaItems::fromTrack),
                index,
                saved.positionMs.takeIf { tracks[index].id == saved.trackIds.getOrNull(saved.currentIndex) } ?: 0L,
            )
        }
    }
}
