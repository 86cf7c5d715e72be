// Stand-in for Android's MediaStore under Robolectric (which has none): a content provider for the
// `media` authority that lists every file of one folder, with the columns MediaStore gives. Audio,
// video and image files get their media type; WAV files their tags (RIFF LIST/INFO) and duration,
// MP4 files their duration and picture size (MediaFiles.kt). It feeds MediaExtractor and
// MediaMetadataRetriever (Robolectric's shadows) the same files' facts, keyed by the item's content
// URI. The folder is read again on each query: a removed file drops out, a new or changed one gets a
// new id. Install it with `FakeMediaStore.install(folder)`; FakeMediaScannerConnection answers the
// media scanner's callbacks.
package app.talnoto.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.media.AudioFormat
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

object FakeMediaStore {
    /** Lists [folder] (its relative paths start there, like the storage root's) as MediaStore's `external` volume. */
    fun install(folder: File): FakeMediaStoreProvider =
        Robolectric.setupContentProvider(FakeMediaStoreProvider::class.java, MediaStore.AUTHORITY).also { it.root = folder }
}

class FakeMediaStoreProvider : ContentProvider() {
    lateinit var root: File
    private val db = SQLiteDatabase.create(null)
    private val indexed = HashMap<String, Triple<Long, Long, Long>>() // path -> (_id, modified, size)

    override fun onCreate(): Boolean {
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, " +
                "mime_type TEXT, media_type INTEGER, title TEXT, artist TEXT, album_artist TEXT, album TEXT, track INTEGER, " +
                "disc_number TEXT, cd_track_number TEXT, duration INTEGER, year INTEGER, genre TEXT, composer TEXT, " +
                "is_music INTEGER, width INTEGER, height INTEGER, relative_path TEXT, volume_name TEXT, " +
                "date_added INTEGER, date_modified INTEGER)",
        )
        for ((view, type) in listOf("images" to 1, "audio" to 2, "video" to 3)) {
            db.execSQL("CREATE VIEW $view AS SELECT * FROM files WHERE media_type = $type")
        }
        return true
    }

    /** `/<volume>/(audio|video|images)/media[/id]` or `/<volume>/file[/id]`: the table and the id. */
    private fun route(uri: Uri): Pair<String, String?> {
        val s = uri.pathSegments
        return if (s.getOrNull(1) == "file") "files" to s.getOrNull(2) else s[1] to s.getOrNull(3)
    }

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        sync()
        val (table, id) = route(uri)
        val where = listOfNotNull(selection?.let { "($it)" }, id?.let { "_id = ?" }).joinToString(" AND ").ifEmpty { null }
        val args = (selectionArgs.orEmpty().toList() + listOfNotNull(id)).toTypedArray()
        return db.query(table, projection, where, args, null, null, sortOrder)
    }

    @Synchronized
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (table, id) = route(uri)
        val path = db.query(table, arrayOf("_data"), "_id = ?", arrayOf(id), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null } ?: throw java.io.FileNotFoundException(uri.toString())
        // Every file is opened read-only whatever mode is asked for, while the real MediaStore
        // honours write modes such as "w" for items the caller may change.
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    /**
     * This gives null for every URI, while the real MediaStore provider reports a type for its
     * media URIs.
     */
    override fun getType(uri: Uri): String? = null
    /**
     * Inserting, updating and deleting all throw here, while the real MediaStore accepts these
     * writes from apps that are allowed to make them.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = throw UnsupportedOperationException()

    /** Brings the table in line with the folder: rows of gone or changed files go, new and changed files come in. */
    private fun sync() {
        val files = root.walk().filter { it.isFile }.associateBy { it.absolutePath }
        for ((path, row) in indexed.entries.toList()) {
            val file = files[path]
            if (file == null || file.lastModified() != row.second || file.length() != row.third) {
                db.delete("files", "_id = ?", arrayOf(row.first.toString()))
                indexed.remove(path)
            }
        }
        for ((path, file) in files) if (path !in indexed) {
            val (type, mime) = TYPES[file.extension.lowercase()] ?: (0 to null)
            val wav = if (type == 2) WavFile.read(file) else null
            val mp4 = if (type == 3) Mp4File.read(file) else null
            val id = db.insert("files", null, describe(file, type, mime, wav, mp4))
            indexed[path] = Triple(id, file.lastModified(), file.length())
            feedReaders(id, wav, mp4)
        }
    }

    private fun describe(file: File, type: Int, mime: String?, wav: WavFile?, mp4: Mp4File?) = ContentValues().apply {
        val folder = file.parentFile!!.relativeTo(root).invariantSeparatorsPath
        put("_data", file.absolutePath)
        put("_display_name", file.name)
        put("_size", file.length())
        put("mime_type", mime)
        put("media_type", type)
        put("relative_path", if (folder.isEmpty()) "/" else "$folder/")
        put("volume_name", MediaStore.VOLUME_EXTERNAL_PRIMARY)
        put("date_added", System.currentTimeMillis() / 1000)
        put("date_modified", file.lastModified() / 1000)
        // Only WAV files have their tags and duration read; other audio files such as mp3, flac or
        // m4a get their file name as title and no artist, album, duration or year, unlike the real
        // MediaStore, which reads their tags.
        if (type == 2) {
            put("is_music", 1)
            put("title", wav?.tags?.get("INAM") ?: file.nameWithoutExtension)
        }
        if (wav != null) {
            put("duration", wav.durationMs)
            put("artist", wav.tags["IART"])
            put("album", wav.tags["IPRD"])
            put("track", wav.tags["ITRK"])
            put("year", wav.year)
            put("genre", wav.tags["IGNR"])
        }
        if (mp4 != null) {
            put("duration", mp4.durationMs)
            mp4.tracks.firstOrNull { it.width != null }?.let { put("width", it.width); put("height", it.height) }
        }
    }

    /** What MediaExtractor and MediaMetadataRetriever report for the item's content URI. */
    private fun feedReaders(id: Long, wav: WavFile?, mp4: Mp4File?) {
        if (wav != null) {
            val key = DataSource.toDataSource("${MediaStore.Audio.Media.EXTERNAL_CONTENT_URI}/$id")
            val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, wav.sampleRate, wav.channels)
            format.setInteger(MediaFormat.KEY_PCM_ENCODING, PCM_ENCODINGS[wav.bitsPerSample] ?: AudioFormat.ENCODING_INVALID)
            format.setInteger(MediaFormat.KEY_BIT_RATE, wav.bitrate)
            format.setLong(MediaFormat.KEY_DURATION, wav.durationMs * 1000)
            ShadowMediaExtractor.addTrack(key, format, ByteArray(0))
            val metadata = mapOf(
                MediaMetadataRetriever.METADATA_KEY_MIMETYPE to "audio/x-wav",
                MediaMetadataRetriever.METADATA_KEY_DURATION to "${wav.durationMs}",
                MediaMetadataRetriever.METADATA_KEY_SAMPLERATE to "${wav.sampleRate}",
                MediaMetadataRetriever.METADATA_KEY_BITS_PER_SAMPLE to "${wav.bitsPerSample}",
                MediaMetadataRetriever.METADATA_KEY_BITRATE to "${wav.bitrate}",
                MediaMetadataRetriever.METADATA_KEY_TITLE to wav.tags["INAM"],
                MediaMetadataRetriever.METADATA_KEY_ARTIST to wav.tags["IART"],
                MediaMetadataRetriever.METADATA_KEY_ALBUM to wav.tags["IPRD"],
                MediaMetadataRetriever.METADATA_KEY_YEAR to wav.year?.toString(),
                MediaMetadataRetriever.METADATA_KEY_GENRE to wav.tags["IGNR"],
            )
            for ((k, v) in metadata) if (v != null) ShadowMediaMetadataRetriever.addMetadata(key, k, v)
        }
        for (track in mp4?.tracks.orEmpty()) {
            val key = DataSource.toDataSource("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/$id")
            val format = if (track.width != null) MediaFormat.createVideoFormat(track.mime, track.width, track.height ?: 0)
            else MediaFormat.createAudioFormat(track.mime, track.sampleRate ?: 0, track.channels ?: 0)
            format.setLong(MediaFormat.KEY_DURATION, track.durationUs)
            ShadowMediaExtractor.addTrack(key, format, ByteArray(0))
        }
    }

    private companion object {
        val TYPES = mapOf(
            "wav" to (2 to "audio/x-wav"), "mp3" to (2 to "audio/mpeg"), "flac" to (2 to "audio/flac"), "m4a" to (2 to "audio/mp4"),
            "mp4" to (3 to "video/mp4"), "mkv" to (3 to "video/x-matroska"),
            "jpg" to (1 to "image/jpeg"), "jpeg" to (1 to "image/jpeg"), "png" to (1 to "image/png"), "txt" to (0 to "text/plain"),
        )
        val PCM_ENCODINGS = mapOf(
            8 to AudioFormat.ENCODING_PCM_8BIT, 16 to AudioFormat.ENCODING_PCM_16BIT,
            24 to AudioFormat.ENCODING_PCM_24BIT_PACKED, 32 to AudioFormat.ENCODING_PCM_32BIT,
        )
    }
}
