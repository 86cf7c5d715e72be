package app.talnoto.core.scanner

/**
 * Pure‑data carrier for an image found in a folder.
 *
 * Holds the image id together with its relative path and display name.
 */
data class FolderImage(
    val id: Long,
    val relativePath: String,
    val displayName: String,
)
