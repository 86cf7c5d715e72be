/*
 * Adapts the Room library and playlist DAOs to LibraryRepository, converting each DAO row type
 * into its domain model. Most members are flows: each Room emission is mapped element by element,
 * so every database change yields a freshly mapped list. Caller ids are strings converted with
 * toRowId; when that gives null, the method returns a one-shot flow of null or an empty list and
 * runs no query.
 */
package app.talnoto.core.database

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import app.talnoto.core.common.TextKeys
import app.talnoto.core.data.LibraryRepository
import app.talnoto.core.data.ai.TrackRef
import app.talnoto.core.model.Album
import app.talnoto.core.model.Artist
import app.talnoto.core.model.Genre
import app.talnoto.core.model.Playlist
import app.talnoto.core.model.SearchResults
import app.talnoto.core.model.SongSort
import app.talnoto.core.model.Track
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import java.util.Locale

/**
 * Room-backed [LibraryRepository]. Maps Room Dao rows to domain models.
 */
public class RoomLibraryRepository(
    private val db: TalnoToDatabase,
) : LibraryRepository {

    private val dao = db.libraryDao()
    private val playlistDao = db.playlistDao()

    override val artists: Flow<List<Artist>> = dao.artists().map { r -> r.map(ArtistRow::toArtist) }
    override val albums: Flow<List<Album>> = dao.albums().map { r -> r.map(AlbumRow::toAlbum) }
    override val playlists: Flow<List<Playlist>> =
        playlistDao.playlists().map { r -> r.map(PlaylistRow::toPlaylist) }
    /**
     * Home-screen lists are capped at HOME_LIMIT rows (20), unlike favoriteTracks below, which
     * takes every favorite.
     */
    override val recentlyPlayed: Flow<List<Track>> =
        dao.recentlyPlayed(HOME_LIMIT).map { r -> r.map(TrackRow::toTrack) }
    override val recentlyAddedAlbums: Flow<List<Album>> =
        dao.recentlyAddedAlbums(HOME_LIMIT).map { r -> r.map(AlbumRow::toAlbum) }

    override val favorites: Flow<List<Track>> =
        dao.favorites(HOME_LIMIT).map { r -> r.map(TrackRow::toTrack) }
    override val trackCount: Flow<Int> = dao.trackCount()

    override val favoriteTracks: Flow<List<Track>> = dao.allFavorites().map { r -> r.map(TrackRow::toTrack) }
    override val favoriteAlbums: Flow<List<Album>> = dao.favoriteAlbums().map { r -> r.map(AlbumRow::toAlbum) }
    override val genres: Flow<List<Genre>> = dao.genres().map { r -> r.map(GenreRow::toGenre) }

    /**
     * Pages of 60 rows with a prefetch distance of 60 and no placeholders. Paging calls
     * pagingSourceFactory again after each invalidation, so every call must return a new DAO
     * source rather than a cached one.
     */
    override fun songs(sort: SongSort): Flow<PagingData<Track>> = Pager(
        config = PagingConfig(pageSize = 60, prefetchDistance = 60, enablePlaceholders = false),
        pagingSourceFactory = {
            when (sort) {
                // The when is used as an expression, so a new SongSort value will not compile
                // until it gets a branch here.
                SongSort.Title -> dao.songsPaged()
                SongSort.Artist -> dao.songsPagedByArtist()
                SongSort.RecentlyAdded -> dao.songsPagedRecentlyAdded()
                SongSort.MostPlayed -> dao.songsPagedMostPlayed()
                SongSort.Rating -> dao.songsPagedByRating()
            }
        },
    ).flow.map { data -> data.map(TrackRow::toTrack) }

    /**
     * The genre is trimmed and lowercased with Locale.ROOT, so "  Rock " becomes "rock" regardless
     * of the device locale before it reaches the query.
     */
    override fun genreAlbums(genre: String): Flow<List<Album>> =
        dao.genreAlbums(genre.trim().lowercase(Locale.ROOT)).map { r -> r.map(AlbumRow::toAlbum) }

    override fun genreTracks(genre: String): Flow<List<Track>> =
        dao.genreTracks(genre.trim().lowercase(Locale.ROOT)).map { r -> r.map(TrackRow::toTrack) }

    override fun track(id: String): Flow<Track?> {
        // An id that cannot be converted yields a flow that emits null once and completes.
        val rowId = id.toRowId() ?: return flowOf(null)
        return dao.track(rowId).map { it?.toTrack() }
    }

    override fun album(id: String): Flow<Album?> {
        val rowId = id.toRowId() ?: return flowOf(null)
        return dao.album(rowId).map { it?.toAlbum() }
    }

    override fun artist(id: String): Flow<Artist?> {
        val rowId = id.toRowId() ?: return flowOf(null)
        return dao.artist(rowId).map { it?.toArtist() }
    }

    override fun albumTracks(albumId: String): Flow<List<Track>> {
        val rowId = albumId.toRowId() ?: return flowOf(emptyList())
        return dao.albumTracks(rowId).map { r -> r.map(TrackRow::toTrack) }
    }

    override fun artistAlbums(artistId: String): Flow<List<Album>> {
        val rowId = artistId.toRowId() ?: return flowOf(emptyList())
        return dao.artistAlbums(rowId).map { r -> r.map(AlbumRow::toAlbum) }
    }

    override fun artistTracks(artistId: String): Flow<List<Track>> {
        val rowId = artistId.toRowId() ?: return flowOf(emptyList())
        return dao.artistTracks(rowId).map { r -> r.map(TrackRow::toTrack) }
    }

    override fun playlistTracks(playlistId: String): Flow<List<Track>> {
        val rowId = playlistId.toRowId() ?: return flowOf(emptyList())
        return playlistDao.playlistTracks(rowId).map { r -> r.map(TrackRow::toTrack) }
    }

    // Loads in batches, then returns tracks in the order of the requested ids.
    override suspend fun tracksByIds(ids: List<String>): List<Track> {
        // Ids that do not convert are dropped silently.
        val rowIds = ids.mapNotNull { it.toRowId() }
        // Duplicates are removed before chunking so each row is fetched once. Batches of SQL_BATCH
        // keep each query's bound-parameter count bounded: 1200 ids run as queries of 500, 500 and
        // 200.
        val rows = rowIds.distinct().chunked(SQL_BATCH).flatMap { dao.tracksByIds(it) }
        val byId = rows.associateBy { it.id }
        // This walks the original rowIds, not the distinct set, so order and repeats follow the
        // input: ids 5, 3, 5 give tracks 5, 3, 5. Ids with no stored row are skipped.
        return rowIds.mapNotNull { byId[it]?.toTrack() }
    }

    override suspend fun trackRefs(): List<TrackRef> =
        dao.trackRefs().map { TrackRef(id = it.id.toString(), title = it.title, artist = it.artist) }

    override fun search(query: String): Flow<SearchResults> {
        val normalized = TextKeys.normalize(query)
        // A query that normalizes to empty returns empty results without touching the database.
        if (normalized.isEmpty()) return flowOf(SearchResults())
        // The normalized text is escaped for LIKE, then wrapped in % on both sides for a contains
        // match.
        val pattern = "%${TextKeys.likeEscape(normalized)}%"
        // combine emits only after all three searches have emitted once, then again whenever any
        // of them changes.
        return combine(
            dao.searchArtists(pattern, SEARCH_LIMIT),
            dao.searchAlbums(pattern, SEARCH_LIMIT),
            dao.searchTracks(pattern, SEARCH_LIMIT),
        ) { artists, albums, tracks ->
            SearchResults(
                artists = artists.map(ArtistRow::toArtist),
                albums = albums.map(AlbumRow::toAlbum),
                tracks = tracks.map(TrackRow::toTrack),
            )
        }
    }

    private companion object {
        /**
         * HOME_LIMIT caps the home lists, SEARCH_LIMIT caps each search category, and SQL_BATCH
         * sets the id chunk size in tracksByIds.
         */
        const val HOME_LIMIT = 20
        const val SEARCH_LIMIT = 40
        const val SQL_BATCH = 500
    }
}
