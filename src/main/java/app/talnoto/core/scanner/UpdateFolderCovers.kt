package app.talnoto.core.scanner

import app.talnoto.core.database.LibraryDao

internal suspend fun applyFolderCovers(
    current: Map<Long, String?>,
    mainFolder: Map<Long, String?>,
    dao: LibraryDao,
    byPath: Map<String, Long>,
) {
    current.forEach { (albumId, currentUri) ->
        val folderPath = mainFolder[albumId]
        val newCoverImageId = folderPath?.let { byPath[it] }
        val newUri = newCoverImageId?.let { FolderCovers.uriFor(it) }
        // A missing path or unmatched image clears the cover. Unchanged covers skip the database
        // write.
        if (newUri != currentUri) dao.setFolderCover(albumId, newUri)
    }
}
