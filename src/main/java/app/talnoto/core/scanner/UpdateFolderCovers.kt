package app.talnoto.core.scanner

import app.talnoto.core.database.LibraryDao

internal suspend fun applyFolderCovers(
    current: Map<Long, String?>,
    mainFolder: Map<Long, String?>,
    dao: LibraryDao,
    byPath: Map<String, Long>,
) {
    current.forEach { (folderId, currentUri) ->
        val newCoverPath = mainFolder[folderId]
        val newCoverTrackId = newCoverPath?.let { byPath[it] }
        val newUri = newCoverTrackId?.let { FolderCovers.uriFor(it) }
        // A missing path or unmatched track clears the cover. Unchanged covers skip the database
        // write.
        if (newUri != currentUri) dao.setFolderCover(folderId, newUri)
    }
}
