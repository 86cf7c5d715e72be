package app.talnoto.core.scanner

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import android.provider.MediaStore.MediaColumns
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.LyricsRepository
import app.talnoto.core.data.lyrics.EmbeddedLyrics
import app.talnoto.core.data.lyrics.RandomAccessSource
import app.talnoto.core.data.lyrics.SidecarLyrics
import app.talnoto.core.model.Lyrics
import app.talnoto.core.model.LyricsSource
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * [LyricsRepository] backed by the platform [ContentResolver]. Resolves the track's folder through
 * MediaStore, lists the sidecar candidates in that folder in one query and parses the first one that
 * yields lyrics; lyrics embedded in the track's own tags are tried before any plain-text sidecar.
 * The parsed lyrics are keyed to the [trackId], never to the sidecar path.
 */
class SidecarLyricsRepository(
    private val resolver: ContentResolver,
    private val library: LibraryRepository,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : LyricsRepository {

    override fun lyricsFor(trackId: String): Flow<Lyrics?> =
        library.track(trackId)
            .map { it?.uri }
            .distinctUntilChanged()
            .map { uri -> if (uri.isNullOrBlank()) null else load(trackId, uri) }
            .flowOn(io)

    private fun load(trackId: String, trackUri: String): Lyrics? {
        // Cancellation propagates; a resolver failure (revoked grant, vanished file) degrades to
        // "no lyrics", never crashes the UI.
        return try {
            val uri = Uri.parse(trackUri)
            findAndRead(trackId, uri)
        } catch (ce: CancellationException) {
            // Rethrown so the broad catch below does not swallow coroutine cancellation.
            throw ce
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Lyrics for a MediaStore track: sidecars next to the track in candidate order, with the embedded
     * tags tried once before the first plain-text candidate (or at the end when none was reached).
     * Null for URIs outside the MediaStore provider.
     */
    private fun findAndRead(trackId: String, trackUri: Uri): Lyrics? {
        if (trackUri.scheme != ContentResolver.SCHEME_CONTENT || trackUri.authority != MediaStore.AUTHORITY) return null

        var embeddedTried = false
        fun embedded(): Lyrics? {
            embeddedTried = true
            return readEmbedded(trackId, trackUri)
        }

        val meta = resolver.query(
            trackUri,
            arrayOf(MediaStore.MediaColumns.VOLUME_NAME, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME),
            null,
            null,
            null,
        )?.use { c ->
            if (c.moveToFirst()) Triple(c.getString(0), c.getString(1), c.getString(2)) else null
        } ?: return embedded()

        val (volume, relativePath, displayName) = meta
        if (volume.isNullOrBlank() || relativePath == null || displayName.isNullOrBlank()) return embedded()
        // Candidates in the order they are tried (SidecarLyrics.candidates).
        val candidates = SidecarLyrics.candidates(displayName)
        if (candidates.isEmpty()) return embedded()

        val filesUri = MediaStore.Files.getContentUri(volume)
        // One placeholder per candidate, e.g. three candidates give "?,?,?", matched by the
        // display names appended after the relative path.
        val placeholders = candidates.joinToString(",") { "?" }
        val located = HashMap<String, Pair<Long, Long?>>() // name -> (_id, size)
        resolver.query(
            filesUri,
            arrayOf(MediaColumns._ID, MediaColumns.DISPLAY_NAME, MediaColumns.SIZE),
            "${MediaColumns.RELATIVE_PATH} = ? AND ${MediaColumns.DISPLAY_NAME} IN ($placeholders)",
            arrayOf(relativePath) + candidates.map { it.displayName },
            null,
        )?.use { c ->
            while (c.moveToNext()) {
                // Rows without a display name cannot be matched to a candidate; a repeated name
                // keeps the last row.
                val name = c.getString(1) ?: continue
                located[name] = c.getLong(0) to if (c.isNull(2)) null else c.getLong(2)
            }
        }

        for (candidate in candidates) {
            // Embedded tags outrank every plain-text sidecar but not the candidates listed ahead
            // of the first one; the flag keeps the read to a single attempt.
            if (candidate.source == LyricsSource.Plain && !embeddedTried) {
                embedded()?.let { return it }
            }
            val (id, size) = located[candidate.displayName] ?: continue
            // Sidecars over 256 KiB are skipped without being opened; an unknown size is still
            // opened, and readCapped enforces the same limit.
            if (size != null && size > SidecarLyrics.MAX_BYTES) continue
            val entryUri = ContentUris.withAppendedId(filesUri, id)
            val bytes = resolver.openInputStream(entryUri)?.use { it.readCapped() } ?: continue
            SidecarLyrics.parse(trackId, SidecarLyrics.decode(bytes), candidate.source)?.let { return it }
        }
        // Reached when no plain-text candidate was tried, so the embedded tags are still read once
        // as the last resort before giving up.
        return if (embeddedTried) null else embedded()
    }

    /**
     * Reads lyrics embedded in the track's own bytes. One random-access handle serves the whole parse
     * via [RandomAccessSource]. Null when the file has none or cannot be opened.
     */
    private fun readEmbedded(trackId: String, trackUri: Uri): Lyrics? = try {
        resolver.openFileDescriptor(trackUri, "r")?.use { pfd ->
            FileInputStream(pfd.fileDescriptor).use { stream ->
                val channel = stream.channel
                EmbeddedLyrics.read(
                    trackId,
                    RandomAccessSource(channel.size()) { offset, length ->
                        val buffer = ByteBuffer.allocate(length)
                        var position = offset
                        while (buffer.hasRemaining()) {
                            val read = channel.read(buffer, position)
                            // Zero or negative means end of file, so the loop stops with a short
                            // buffer instead of spinning.
                            if (read <= 0) break
                            position += read
                        }
                        // Only the bytes actually read are returned, so a read near the end of the
                        // file yields fewer than the requested length.
                        buffer.array().copyOf(buffer.position())
                    },
                )
            }
        }
    } catch (ce: CancellationException) {
        throw ce
    } catch (_: Exception) {
        null
    }

    /** Reads up to 256 KiB; null (abort) beyond that, never a truncated parse. */
    private fun InputStream.readCapped(): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var total = 0L
        while (true) {
            val n = read(buffer)
            if (n < 0) return out.toByteArray()
            total += n
            // Checked before writing, so the buffer never holds more than 262,144 bytes; a file of
            // exactly that size is still returned whole.
            if (total > SidecarLyrics.MAX_BYTES) return null
            out.write(buffer, 0, n)
        }
    }
}
