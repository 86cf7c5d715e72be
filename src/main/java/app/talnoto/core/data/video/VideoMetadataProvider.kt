package app.talnoto.core.data.video

/**
 * A remote video-metadata source. Backends are swappable behind this interface.
 */
interface VideoMetadataProvider {

    /** Stable id of this provider. */
    val id: String

    /** Search for movies matching [query]. */
    suspend fun searchMovie(query: MovieQuery): List<MovieCandidate>

    /** Search for TV series matching [query]. */
    suspend fun searchSeries(query: SeriesQuery): List<SeriesCandidate>

    /** Fetch full movie details for a provider [id], or null if unknown. */
    suspend fun getMovie(id: ExternalId): MovieMetadata?

    /** Fetch full series details for a provider [id], or null if unknown. */
    suspend fun getSeries(id: ExternalId): SeriesMetadata?

    /** Fetch a season's details for a series, or null if unknown. */
    suspend fun getSeason(seriesId: ExternalId, season: Int): SeasonMetadata?

    /** Fetch one episode's full details, or null if unknown. */
    suspend fun getEpisode(seriesId: ExternalId, season: Int, episode: Int): EpisodeMetadata?

    /** Fetch candidate artwork of the given [kind] for [id]. */
    suspend fun getImages(id: ExternalId, kind: ImageKind): List<ImageRef>
}
