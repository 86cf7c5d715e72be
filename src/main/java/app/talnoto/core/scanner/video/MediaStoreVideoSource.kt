/*
 * Queries the external `MediaStore.Video` collection once, in ascending ID order, and turns each
 * row into a `ScannedVideo`, reporting progress along the way. The loop reads columns by position,
 * so it must match the projection order. Sizes and dimensions of zero or less become null.
 * Second-based dates become milliseconds.
 */
package app.talnoto.core.scanner.video

import android.content.ContentResolver
import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore

/**
 * Shallow read of `MediaStore.Video`: only metadata is queried, file contents are
 * never opened.
 */
class MediaStoreVideoSource(private val resolver: ContentResolver) {

    fun readAll(onProgress: (found: Int, total: Int) -> Unit = { _, _ -> }): List<ScannedVideo> {
        val collection: Uri = MediaStore.Video.Media.getContentUri("external")
        // Order here fixes the cursor indexes 0–9 used below; add or reorder columns only together
        // with those reads.
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.RELATIVE_PATH,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
        )

        val out = ArrayList<ScannedVideo>()
        // A null cursor throws `IllegalStateException` via `error`, so no empty list is returned.
        resolver.query(collection, projection, null, null, "${MediaStore.Video.Media._ID} ASC")?.use { c ->
            val total = c.count
            var found = 0
            while (c.moveToNext()) {
                val mediaStoreId = c.getLong(0)
                // A null or blank name falls back to the ID, e.g. ID 42 becomes "video-42".
                val name = c.getString(1)?.takeIf { it.isNotBlank() } ?: "video-$mediaStoreId"
                out.add(
                    ScannedVideo(
                        mediaStoreId = mediaStoreId,
                        uri = ContentUris.withAppendedId(collection, mediaStoreId).toString(),
                        displayName = name,
                        relativePath = c.getString(2),
                        mime = c.getString(3),
                        sizeBytes = c.getLong(4).takeIf { it > 0 },
                        durationMs = c.getLong(5).coerceAtLeast(0L),
                        width = c.getInt(6).takeIf { it > 0 },
                        height = c.getInt(7).takeIf { it > 0 },
                        dateAddedMs = c.getLong(8) * 1000L,
                        dateModifiedMs = c.getLong(9) * 1000L,
                    )
                )
                // With 450 rows, progress fires at 200 and 400, then as (450, 450).
                found++
                if (found % 200 == 0) onProgress(found, total)
            }
            // Always runs once per query, even with zero rows, as (0, 0).
            onProgress(total, total)
        } ?: error("MediaStore.Video ha restituito un cursore nullo")

        return out
    }
}
