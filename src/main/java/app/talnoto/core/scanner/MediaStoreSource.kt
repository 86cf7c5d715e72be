package app.talnoto.core.scanner

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import android.provider.MediaStore.Audio.Media

import kotlin.ranges.coerceAtLeast
import kotlin.text.substringBefore
import kotlin.text.toIntOrNull

/** Legge tutte le tracce musicali dal MediaStore in un'unica query. */
class MediaStoreSource(private val resolver: ContentResolver) {

    /**
     * Legge ogni traccia con `is_music != 0`. `onProgress(done, total)` viene
     * invocato ogni 200 tracce lette e alla fine della lettura.
     */
    fun readAll(onProgress: (done: Int, total: Int) -> Unit = { _, _ -> }): List<ScannedTrack> {
        val collection = Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        // The reads below use positions in this array, so reordering it shifts every
        // getString/getLong index.
        val projection = arrayOf(
            Media._ID,
            Media.DISPLAY_NAME,
            Media.TITLE,
            Media.ARTIST,
            Media.ALBUM_ARTIST,
            Media.ALBUM,
            Media.TRACK,
            Media.DISC_NUMBER,
            Media.CD_TRACK_NUMBER,
            Media.DURATION,
            Media.YEAR,
            Media.GENRE,
            Media.COMPOSER,
            Media.MIME_TYPE,
            Media.SIZE,
            Media.DATE_ADDED,
            Media.DATE_MODIFIED,
            Media.RELATIVE_PATH,
        )
        val results = ArrayList<ScannedTrack>()
        // Ordering by _ID keeps the result order stable between scans. A null cursor aborts the
        // read instead of yielding an empty list.
        val cursor = resolver.query(collection, projection, "${Media.IS_MUSIC} != 0", null, "${Media._ID} ASC")
            ?: error("MediaStore ha restituito un cursore nullo")
        cursor.use {
            // The total is the cursor's row count, taken before iterating, so every progress call
            // reports the same total.
            val total = it.count
            var done = 0
            while (it.moveToNext()) {
                val id = it.getLong(0)
                // Indices 6, 7 and 8 are TRACK, DISC_NUMBER and CD_TRACK_NUMBER, passed in
                // parseNumbers' parameter order.
                val (disc, trackNumber) = parseNumbers(it.getString(6), it.getString(7), it.getString(8))
                results += ScannedTrack(
                    mediaStoreId = id,
                    uri = ContentUris.withAppendedId(collection, id).toString(),
                    displayName = it.getString(1),
                    relativePath = it.getString(17),
                    title = it.getString(2),
                    artist = it.getString(3),
                    albumArtist = it.getString(4),
                    album = it.getString(5),
                    discNumber = disc,
                    trackNumber = trackNumber,
                    durationMs = it.getLong(9).coerceAtLeast(0),
                    year = it.getInt(10).takeIf { y -> y > 0 },
                    genre = it.getString(11),
                    composer = it.getString(12),
                    mime = it.getString(13),
                    sizeBytes = it.getLong(14).takeIf { s -> s > 0 },
                    dateAddedMs = it.getLong(15) * 1000L, // MediaStore: secondi → epoch millisecondi
                    dateModifiedMs = it.getLong(16) * 1000L,
                )
                done++
                if (done % 200 == 0) onProgress(done, total)
            }
            // This reports completion even when the count isn't a multiple of 200, or is zero.
            onProgress(total, total)
        }
        return results
    }

    companion object {
        /** Legge la parte numerica di un intero MediaStore; scarta `/y` di `x/y`. */
        private fun parseNumber(raw: String?): Int? =
            raw?.substringBefore('/')?.trim()?.toIntOrNull()?.takeIf { it > 0 }

        /**
         * Traduce i dettagli traccia in una coppia (disco, traccia) intera.
         * Casi per TRACK: `12` → (1, 12); `3/12` → (1, 3); `2012` → (2, 12); assente → (1, 0).
         */
        internal fun parseNumbers(track: String?, disc: String?, cdTrack: String?): Pair<Int, Int> {
            // A disc value like "2/3" gives 2. Zero or unparsable text gives null.
            val discNum = parseNumber(disc)
            // Il formato esplicito CD_TRACK_NUMBER vince sempre, anche "x/y".
            parseNumber(cdTrack)?.let { return (discNum ?: 1) to it }
            // Il TRACK MediaStore è (disc*1000 + numero); un valore < 1000 non ha prefisso di disco.
            val raw = parseNumber(track) ?: return (discNum ?: 1) to 0
            // An explicit disc overrides the thousands prefix: TRACK 1005 with disc "3" gives (3,
            // 5).
            return if (raw >= 1000) (discNum ?: (raw / 1000)) to (raw % 1000) else (discNum ?: 1) to raw
        }
    }
}
