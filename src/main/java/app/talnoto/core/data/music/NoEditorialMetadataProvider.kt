/*
 * Editorial provider that answers every album id with null and does no lookup.
 */
package app.talnoto.core.data.music

/** Provides no editorial text. */
object NoEditorialMetadataProvider : EditorialMetadataProvider {
    override suspend fun descriptionFor(
        albumId: String,
    ): AlbumEditorialInfo? = null
}
