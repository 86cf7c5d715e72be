package app.talnoto.core.database

// Projection of an AlbumEntity.id with a folder's relative path and its track count.
data class AlbumFolderRow(
    val albumId: Long,
    val relativePath: String,
    val trackCount: Int,
)
