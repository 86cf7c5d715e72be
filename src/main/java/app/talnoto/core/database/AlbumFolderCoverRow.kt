package app.talnoto.core.database

// Projection of an album id and its folder cover URI, if any.
data class AlbumFolderCoverRow(
    val id: Long,
    val folderCoverUri: String?,
)
