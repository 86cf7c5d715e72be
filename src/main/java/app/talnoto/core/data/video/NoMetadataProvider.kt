/*
 * Acts as a provider that never finds anything: every search and image request returns an empty
 * list, and every lookup returns null, so callers always take their no-result path.
 */
package app.talnoto.core.data.video

object NoMetadataProvider : VideoMetadataProvider {
    override val id: String = "none"

    override suspend fun searchMovie(query: MovieQuery): List<MovieCandidate> = emptyList()
    override suspend fun getMovie(id: ExternalId): MovieMetadata? = null
    override suspend fun searchSeries(query: SeriesQuery): List<SeriesCandidate> = emptyList()
    override suspend fun getSeries(id: ExternalId): SeriesMetadata? = null
    /**
     * The season number is never read; any value yields null.
     */
    override suspend fun getSeason(seriesId: ExternalId, season: Int): SeasonMetadata? = null
    override suspend fun getEpisode(
        seriesId: ExternalId,
        season: Int,
        episode: Int,
    ): EpisodeMetadata? = null

    override suspend fun getImages(id: ExternalId, kind: ImageKind): List<ImageRef> = emptyList()
}
