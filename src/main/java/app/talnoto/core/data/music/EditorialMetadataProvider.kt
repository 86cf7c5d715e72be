package app.talnoto.core.data.music

/**
 * Source of editorial album information.
 */
interface EditorialMetadataProvider {
    /**
     * Returns the editorial info for [albumId].
     */
    suspend fun descriptionFor(albumId: String): AlbumEditorialInfo?
}
