package app.talnoto.core.data.music

import app.talnoto.core.common.Clock
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.model.MatchStatus
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** Orchestre le matching des albums en arrière-plan.
 *  Concurrence bornée à [concurrency].
 *  Toute exception remonte à l'appelant après remise à zéro de la progression. */
class MusicMatchOrchestrator(
    private val library: LibraryRepository,
    private val matches: MusicMatchRepository,
    private val matcher: MusicMatcher,
    // Optionnel : sans lui, pas de passe dédiée aux pochettes manquantes.
    private val artwork: AlbumArtworkFetcher? = null,
    private val concurrency: Int = DEFAULT_CONCURRENCY,
    private val clock: Clock = Clock.System,
    /** false : [runIncremental] ne fait rien. */
    private val isOnline: () -> Boolean = { true },
) {
    private val _progress = MutableStateFlow(MatchProgress())
    val progress: StateFlow<MatchProgress> = _progress

    /**
     * Exécute la file des albums à (re)matcher. Sans réseau : no-op.
     */
    suspend fun runIncremental() {
        if (!isOnline()) return
        try {
            run()
        } catch (e: Throwable) {
            // Resetting before rethrowing keeps a failed or cancelled run from leaving stale
            // progress behind. Cancellation is rethrown the same way.
            _progress.value = MatchProgress()
            throw e
        }
        _progress.value = MatchProgress()
    }

    private suspend fun run() = coroutineScope {
        // One semaphore is shared by both parallel passes. Semaphore rejects a concurrency below
        // 1.
        val sem = Semaphore(concurrency)
        // first() takes one snapshot of the library. Albums added during the run wait for the next
        // run.
        val albums = library.albums.first()
        val ids = albums.map { it.id }
        // Seuil de rematch : le plus tardif de MATCH_LOGIC_SINCE_MS et de
        // maintenant moins RETRY_AFTER_MS.
        val cutoff = maxOf(MATCH_LOGIC_SINCE_MS, clock.nowMs() - RETRY_AFTER_MS)
        // RETRY_AFTER_MS is 259,200,000 ms. The cutoff is the later of the floor and now minus
        // that delay.
        val toRematch = matches.albumsToRetry(cutoff).toSet()

        // Albums sans match, plus ceux à retenter.
        val unmatched = matches.albumsWithoutMatch(ids)
        // Retry ids are kept only if still in the library. toSet() counts an album that is both
        // unmatched and due for retry once.
        val pending = (unmatched + ids.filter { it in toRematch }).toSet()

        // Albums hors file dont la pochette manque (voir needsCover).
        val needCover = if (artwork == null) emptyList() else
            albums.filter { it.id !in pending && needsCover(it.id) }

        val needDetails = matches.albumsNeedingDetails()
        val total = pending.size + needCover.size + needDetails.size
        _progress.value = MatchProgress(
            if (total > 0) MatchPhase.Albums else MatchPhase.Idle, 0, total, total >= LibraryPreparation.HEAVY_UNITS,
            startedAtMs = clock.nowMs(),
        )

        albums.filter { it.id in pending }.map { a ->
            async {
                // Matching and artwork for one album hold a single permit, so at most concurrency
                // albums run at once.
                sem.withPermit {
                    matcher.matchAlbum(a.id, a.title, a.artist, a.trackCount)
                    // Matching puis pochette dans la même passe.
                    fetchArtwork(a.id)
                    tick()
                }
            }
        }.forEach { it.await() }

        // Albums déjà appariés sans pochette : passe dédiée, sans rematching.
        needCover.map { a ->
            async {
                sem.withPermit {
                    fetchArtwork(a.id)
                    tick()
                }
            }
        }.forEach { it.await() }

        // Détails ensuite, en série.
        val remaining = matches.albumsNeedingDetails()
        // Matching can change which albums need details, so total becomes done + remaining. For
        // example, done=5 and 3 remaining gives 8.
        _progress.update {
            it.copy(
                phase = if (remaining.isEmpty() && it.total == 0) MatchPhase.Idle else MatchPhase.Details,
                total = it.done + remaining.size,
            )
        }
        remaining.forEach { id ->
            matcher.refreshDetails(id)
            tick()
        }
    }

    // update() retries atomically, so concurrent ticks from parallel albums are never lost.
    private fun tick() = _progress.update { it.copy(done = it.done + 1) }

    /** Vrai si l'album veut une pochette sans l'avoir. */
    private suspend fun needsCover(albumId: String): Boolean =
        matches.albumMatchOnce(albumId)?.let { m ->
            val eligible = m.status == MatchStatus.AutoMatched ||
                m.status == MatchStatus.ManuallyMatched
            eligible && m.coverArtLocalPath == null && m.releaseMbid != null
        } ?: false

    private suspend fun fetchArtwork(albumId: String) {
        fetchAlbumCoverIfMissing(matches, artwork, albumId)
    }

    companion object {
        const val DEFAULT_CONCURRENCY = 3

        /** Délai avant de retenter un album : 3 jours. */
        const val RETRY_AFTER_MS = 3 * 24 * 60 * 60_000L

        /** Date en ms de la dernière modification de la logique de matching :
         *  plancher du seuil de rematch. */
        const val MATCH_LOGIC_SINCE_MS = 1_790_985_600_000L
    }
}
