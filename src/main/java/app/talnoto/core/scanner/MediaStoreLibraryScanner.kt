package app.talnoto.core.scanner

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import androidx.room.withTransaction
import app.talnoto.core.data.LibraryScanner
import app.talnoto.core.database.TalnoToDatabase
import app.talnoto.core.model.ScanState
import app.talnoto.core.model.ScanSummary
import app.talnoto.core.model.VideoScanSummary
import app.talnoto.core.scanner.video.KnownVideo
import app.talnoto.core.scanner.video.MediaStoreVideoSource
import app.talnoto.core.scanner.video.VideoCanonicalizer
import app.talnoto.core.scanner.video.VideoReconcilePlanner
import app.talnoto.core.scanner.video.VideoTechReader
import app.talnoto.core.scanner.video.VideoWriter
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Implementación de [LibraryScanner] que orquesta el escaneo completo:
 *
 * 1) Lee candidatos de MediaStore.
 * 2) Canonicaliza por fingerprint.
 * 3) Snapshot de la BD.
 * 4) Planea la reconciliación.
 * 5) Aplica el plan.
 * 6) Enriquece metadatos técnicos, portadas de carpeta y escanea el vídeo.
 *
 * Guardados del contrato:
 * - Mutex: un solo escaneo a la vez; si hay uno en curso, retorna temprano.
 * - Captura SecurityException → [ScanState.NeedsPermission].
 *
 * @param context Contexto de aplicación para acceso a MediaStore.
 * @param db Base de datos Room donde se aplica el plan.
 */
class MediaStoreLibraryScanner(
    internal val context: Context,
    private val db: TalnoToDatabase,
    /** Paralelismo de la fase de metadatos técnicos. */
    internal val techParallelism: Int = 4,
) : LibraryScanner {

    /**
     * Starts as Idle until the first scan publishes a state.
     */
    private val _state = MutableStateFlow<ScanState>(ScanState.Idle)
    override val state: StateFlow<ScanState> = _state.asStateFlow()

    /**
     * A second call while a scan holds the lock returns without touching the state.
     */
    private val mutex = Mutex()

    private val source = MediaStoreSource(context.contentResolver)
    private val writer = LibraryWriter(db)

    /** Lector de metadatos técnicos de las pistas. */
    internal val techReader = TechReader(context)

    private val videoSource = MediaStoreVideoSource(context.contentResolver)
    private val videoWriter = VideoWriter(db)

    /** Lector de metadatos técnicos de los vídeos. */
    internal val videoTechReader = VideoTechReader(context)

    override suspend fun scan() {
        // Guardado 1: permiso denegado → no tocar MediaStore.
        if (!hasPermission()) {
            _state.value = ScanState.NeedsPermission
            return
        }

        // Guardado 2: un solo escaneo a la vez.
        if (!mutex.tryLock()) return

        // Taken after the lock is acquired, so durationMs covers only this scan's own work.
        val startTime = System.currentTimeMillis()
        try {
            // Published before any reading so observers see the scan start even while pending
            // media is being published.
            _state.value = ScanState.Scanning(0, 0)

            // La publicación de pendientes tiene tiempo límite; si lo supera, lo pendiente
            // entra en el siguiente escaneo.
            val snapshot = withContext(Dispatchers.IO) {
                publishPendingMedia()
                source.readAll { scanned, total ->
                    _state.value = ScanState.Scanning(scanned, total)
                }
            }

            // Filtrar tracks sin duración.
            val cleanedOnIngest = snapshot.filter { it.durationMs > 0L }

            // Canonicalizar por fingerprint.
            val canonical = Canonicalizer.canonicalize(cleanedOnIngest)

            // Snapshot de la BD.
            val knownTracks = db.libraryDao().knownTracks().map { e ->
                KnownTrack(
                    id = e.id,
                    mediaStoreId = e.mediaStoreId,
                    uri = e.uri,
                    fingerprint = e.fingerprint,
                    dateModifiedMs = e.dateModifiedMs,
                    sizeBytes = e.sizeBytes,
                    missingSince = e.missingSince,
                    title = e.title,
                )
            }

            // Planear la reconciliación.
            val plan = ReconcilePlanner.plan(canonical, knownTracks)

            // Aplicar el plan.
            writer.apply(plan)

            // Enriquecer con metadatos técnicos las pistas que aún no los tienen.
            enrichTechnicalMetadata()
            // Actualizar las portadas de carpeta de los álbumes.
            updateFolderCovers()

            // Contar canciones activas (missingSince == null).
            val activeSongCount = db.libraryDao().knownTracks()
                .count { it.missingSince == null }

            // Vídeo en su propio canal: un fallo ahí NO revierte la música ya reconciliada.
            // scanVideo() devuelve null si no hay permiso de vídeo.
            val videoSummary = scanVideo()

            val summary = ScanSummary(
                added = plan.inserts.size,
                updated = plan.updates.size,
                markedMissing = plan.missingIds.size,
                restored = plan.restoredCount,
                skipped = snapshot.size - cleanedOnIngest.size,
                totalTracks = activeSongCount,
                durationMs = System.currentTimeMillis() - startTime,
                guardTriggered = plan.guardTriggered,
                finishedAtMs = System.currentTimeMillis(),
                video = videoSummary,
            )

            // Set only after scanVideo returns. A video failure arrives as a summary with failed =
            // true, not as an exception, so music results are still published.
            _state.value = ScanState.Completed(summary)

        } catch (ce: CancellationException) {
            // No tragarse la cancelación de la corrutina: re-propagar.
            throw ce
        } catch (se: SecurityException) {
            // Guardado 3: captura SecurityException.
            _state.value = ScanState.NeedsPermission
        } catch (e: Exception) {
            // Error inesperado: capturar y reportar.
            val reason = e.message ?: e.javaClass.simpleName
            // Falls back to the exception's class name when it has no message.
            _state.value = ScanState.Failed(reason)
        } finally {
            // Reached only after tryLock succeeded, because both early returns happen before the
            // try. The lock is released on success, failure and cancellation alike.
            mutex.unlock()
        }
    }

    /**
     * Lee las imágenes de MediaStore, elige la portada de carpeta de cada álbum y la guarda
     * en una transacción. Un fallo deja las portadas guardadas como estaban.
     */
    private suspend fun updateFolderCovers() {
        // Sin permiso de imágenes no se lee MediaStore; se conservan las portadas guardadas.
        if (context.checkSelfPermission(android.Manifest.permission.READ_MEDIA_IMAGES) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) return
        try {
            val images = kotlinx.coroutines.withContext(Dispatchers.IO) {
                FolderCovers.readImages(context.contentResolver)
            }
            // Holds the cover picked from the images, which is applied to albums in the
            // transaction below.
            val coverIdByPath = FolderCovers.pick(images)
            val dao = db.libraryDao()
            val mainFolders = FolderCovers.mainFolders(dao.albumFolders().map { Triple(it.albumId, it.relativePath, it.trackCount) })
            // Stored covers are read before the transaction and passed in as the baseline for
            // applyFolderCovers.
            val baseline = dao.albumFolderCovers().associate { it.id to it.folderCoverUri }
            db.withTransaction {
                // Todas las portadas se escriben en una sola transacción.
                applyFolderCovers(baseline, mainFolders, dao, coverIdByPath)
            }
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so the catch-all below does not turn it into a kept-cover
            // success.
            throw ce
        } catch (e: Exception) {
            // Se conservan las portadas guardadas.
        }
    }

    /**
     * Pide la publicación de los ficheros pendientes en las carpetas raíz soportadas
     * del almacenamiento principal, con tiempo límite.
     */
    private suspend fun publishPendingMedia() {
        @Suppress("DEPRECATION")
        val externalStorage = Environment.getExternalStorageDirectory().absolutePath
        // Each root becomes an absolute path under the primary external storage directory.
        val scanRoots = SUPPORTED_ROOT_DIRS
            .map { root -> File(externalStorage, root).absolutePath }
            .toTypedArray()

        // Si excede el tiempo límite, la siguiente reconciliación recogerá lo pendiente.
        withTimeoutOrNull(PUBLISH_TIMEOUT_MS) {
            // On timeout withTimeoutOrNull returns null instead of throwing, so the scan goes on
            // with whatever MediaStore already holds.
            publishPaths(this@MediaStoreLibraryScanner, scanRoots)
        }
    }

    /** Enriquece con metadatos técnicos las pistas que aún no los tienen, por lotes. */
    private suspend fun enrichTechnicalMetadata() {
        val dao = db.libraryDao()
        var processed = 0
        while (true) {
            val batch = dao.tracksNeedingTech(BATCH)
            if (batch.isEmpty()) break
            // coroutineScope waits for every child started by enrichTracks, so the next query runs
            // only after this batch's work has finished.
            coroutineScope { enrichTracks(this, batch, dao) }
            processed += batch.size
            // The total is unknown while batches remain, so it is reported as one more than
            // processed, keeping progress below completion. After two batches of 200 this
            // publishes Scanning(400, 401).
            _state.value = ScanState.Scanning(processed, processed + 1)
        }
    }

    /**
     * Canal de vídeo: lee el catálogo, lo canonicaliza, lo reconcilia con la BD y persiste.
     *
     * Un fallo de vídeo NO revierte lo ya reconciliado de la música.
     *
     * Devuelve null si no hay permiso de vídeo.
     */
    private suspend fun scanVideo(): VideoScanSummary? {
        // Guardado: sin permiso de vídeo no tocar MediaStore (evita el SecurityException)
        if (!hasVideoPermission()) return null

        return try {
            val snapshot = withContext(Dispatchers.IO) {
                // Video progress reuses the Scanning state, restarting its counts after the music
                // phase.
                videoSource.readAll { scanned, total ->
                    _state.value = ScanState.Scanning(scanned, total)
                }
            }

            val canonical = VideoCanonicalizer.canonicalize(snapshot)

            val dao = db.videoDao()
            val knownVideos = dao.knownVideos().map { row ->
                KnownVideo(
                    id = row.id,
                    mediaStoreId = row.mediaStoreId,
                    uri = row.uri,
                    fingerprint = row.fingerprint,
                    dateModifiedMs = row.dateModifiedMs,
                    sizeBytes = row.sizeBytes,
                    missingSince = row.missingSince,
                )
            }

            val plan = VideoReconcilePlanner.plan(canonical, knownVideos)
            videoWriter.apply(plan)

            // Complementar metadatos técnicos.
            enrichVideoTechnicalMetadata()

            // activeVideoCount is read after the writer has applied the plan, so it reflects this
            // scan.
            VideoScanSummary(
                added = plan.inserts.size,
                updated = plan.updates.size,
                markedMissing = plan.missingIds.size,
                restored = plan.restoredCount,
                totalVideos = dao.activeVideoCount(),
                guardTriggered = plan.guardTriggered,
            )
        } catch (ce: CancellationException) {
            // Rethrown before the generic handler so a cancelled scan is not reported as a failed
            // video scan.
            throw ce
        } catch (se: SecurityException) {
            // Guardado: el permiso pudo revocarse durante el escaneo. La música ya se
            // reconcilió.
            null
        } catch (e: Exception) {
            // El fallo de vídeo NO revierte la música. Se informa con el último recuento
            // conocido de vídeos activos (0 si tampoco puede leerse).
            val lastKnown = runCatching { db.videoDao().activeVideoCount() }.getOrDefault(0)
            VideoScanSummary(
                added = 0, updated = 0, markedMissing = 0, restored = 0,
                totalVideos = lastKnown,
                failed = true,
            )
        }
    }

    /** Enriquece con metadatos técnicos los vídeos que aún no los tienen, por lotes. */
    private suspend fun enrichVideoTechnicalMetadata() {
        val dao = db.videoDao()
        while (true) {
            // The loop ends only when the query returns no rows.
            val batch = dao.videosNeedingTech(VIDEO_BATCH)
            if (batch.isEmpty()) break
            coroutineScope { enrichVideos(this, batch, dao) }
        }
    }

    /** Permiso de vídeo. Sin él no se toca el MediaStore de vídeo. */
    private fun hasVideoPermission(): Boolean =
        context.checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) ==
            PackageManager.PERMISSION_GRANTED

    /** Comprueba el permiso de audio. No se toca MediaStore sin él (guardado 1). */
    private fun hasPermission(): Boolean =
        context.checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) ==
            PackageManager.PERMISSION_GRANTED

    private companion object {
        /**
         * Upper bound in milliseconds on publishing pending media, here 8 seconds.
         */
        const val PUBLISH_TIMEOUT_MS = 8_000L
        /**
         * Tracks fetched per enrichment query.
         */
        const val BATCH = 200
        /**
         * Videos fetched per enrichment query.
         */
        const val VIDEO_BATCH = 50
        val SUPPORTED_ROOT_DIRS = listOf(
            "Music",
            "Movies",
            "TalnoTo",
        )
    }
}
