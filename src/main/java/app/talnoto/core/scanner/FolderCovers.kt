package app.talnoto.core.scanner

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import kotlin.comparisons.compareBy

/**
 * Copertina di cartella: file di nome cover/folder/albumart con estensione
 * jpg/jpeg/png.
 */
object FolderCovers {
    /**
     * List order sets precedence: base name first, then extension, so cover.png beats folder.jpg.
     */
    val BASE_NAMES = listOf("cover", "folder", "albumart")
    val EXTENSIONS = listOf("jpg", "jpeg", "png")

    /** I nomi candidati in ordine di precedenza: cover.jpg … albumart.png. */
    val FILE_NAMES = BASE_NAMES.flatMap { base -> EXTENSIONS.map { ext -> "$base.$ext" } }

    /**
     * Copertina per cartella. Precedenza: la posizione del nome in
     * FILE_NAMES, poi l'id minore.
     */
    fun pick(images: List<FolderImage>): Map<String, Long> = images
        .groupBy { it.relativePath }
        .mapNotNull { (directory, inDirectory) ->
            inDirectory
                .mapNotNull { image ->
                    val rank = FILE_NAMES.indexOf(image.displayName.lowercase())
                    // Only exact lowercase matches rank; a directory with none gets no entry.
                    if (rank < 0) null else rank to image
                }
                .minWithOrNull(compareBy<Pair<Int, FolderImage>>({ it.first }, { it.second.id }))
                ?.let { directory to it.second.id }
        }
        .toMap()

    /**
     * Per ogni id, la cartella con il valore più alto; a parità, la prima in
     * ordine alfabetico.
     */
    fun mainFolders(folders: List<Triple<Long, String, Int>>): Map<Long, String> = folders
        .groupBy { it.first }
        .mapValues { (_, candidates) ->
            candidates.sortedWith(compareBy<Triple<Long, String, Int>>({ -it.third }, { it.second })).first().second
        }

    /** Immagini MediaStore esterne il cui nome è tra i FILE_NAMES. */
    fun readImages(resolver: ContentResolver): List<FolderImage> {
        val collection = MediaStore.Images.Media.getContentUri("external")
        // One placeholder per name, compared lowercased so "Cover.JPG" also matches.
        val clause = "LOWER(${MediaStore.Images.Media.DISPLAY_NAME}) IN (${FILE_NAMES.joinToString(",") { "?" }})"
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.RELATIVE_PATH,
            MediaStore.Images.Media.DISPLAY_NAME,
        )
        return buildList {
            // A null cursor yields an empty list.
            resolver.query(collection, projection, clause, FILE_NAMES.toTypedArray(), null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Rows without path or name are skipped.
                    val path = cursor.getString(1) ?: continue
                    val name = cursor.getString(2) ?: continue
                    // Indices follow the projection order.
                    add(FolderImage(cursor.getLong(0), path, name))
                }
            }
        }
    }

    fun uriFor(id: Long): String = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id).toString()
}
