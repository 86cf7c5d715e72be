/*
 * Serves a Media3 browse tree built from LibraryRepository data. children maps a parent id to
 * folder or track items: the root lists four fixed category folders, categories list entities
 * whose ids are a prefix plus the repository id, and entity folders and the recent list hold
 * tracks built by MediaItems.fromTrack. Each repository flow is read once with first(), so results
 * are snapshots. item turns an id back into a single item, reusing children for the category
 * folders.
 */
package app.talnoto.core.playback

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import app.talnoto.core.data.LibraryRepository
import kotlinx.coroutines.flow.first

/**
 * The browsable Media3 tree.
 *
 * ```
 * root
 *  ├─ albums      ── album:{id}     ── tracks
 *  ├─ artists     ── artist:{id}    ── tracks
 *  ├─ playlists   ── playlist:{id}  ── tracks
 *  └─ recent                          tracks
 * ```
 */
class LibraryTree(
    private val library: LibraryRepository,
    private val labels: Labels,
) {

    data class Labels(
        val root: String,
        val albums: String,
        val artists: String,
        val playlists: String,
        val recent: String,
    )

    fun root(): MediaItem = folder(ROOT, labels.root)

    /**
     * Exact ids are matched first, then prefixes; an unknown id yields an empty list, which gives
     * an empty page.
     */
    suspend fun children(parentId: String, page: Int, pageSize: Int): List<MediaItem> {
        val items = when (parentId) {
            ROOT -> listOf(
                folder(ALBUMS, labels.albums),
                folder(ARTISTS, labels.artists),
                folder(PLAYLISTS, labels.playlists),
                folder(RECENT, labels.recent),
            )
            // Only album folders carry a subtitle (the artist) and artwork.
            ALBUMS -> library.albums.first().map { folder("$ALBUM_PREFIX${it.id}", it.title, it.artist, it.artwork.uri) }
            ARTISTS -> library.artists.first().map { folder("$ARTIST_PREFIX${it.id}", it.name) }
            PLAYLISTS -> library.playlists.first().map { folder("$PLAYLIST_PREFIX${it.id}", it.name) }
            RECENT -> library.recentlyPlayed.first().map { MediaItems.fromTrack(it) }
            else -> when {
                parentId.startsWith(ALBUM_PREFIX) ->
                    library.albumTracks(parentId.removePrefix(ALBUM_PREFIX)).first().map { MediaItems.fromTrack(it) }
                parentId.startsWith(ARTIST_PREFIX) ->
                    library.artistTracks(parentId.removePrefix(ARTIST_PREFIX)).first().map { MediaItems.fromTrack(it) }
                parentId.startsWith(PLAYLIST_PREFIX) ->
                    library.playlistTracks(parentId.removePrefix(PLAYLIST_PREFIX)).first().map { MediaItems.fromTrack(it) }
                else -> emptyList()
            }
        }
        // Return only the requested page, clamped to the list bounds.
        val from = (page * pageSize.toLong()).coerceAtMost(items.size.toLong()).toInt()
        /**
         * The multiply is done in Long so large page numbers cannot overflow Int. With 25 items
         * and pageSize 10, page 2 gives 20..25 (5 items), and page 3 clamps both ends to 25,
         * giving an empty list.
         */
        val to = (from + pageSize.toLong()).coerceAtMost(items.size.toLong()).toInt()
        return items.subList(from, to)
    }

    /**
     * Prefixed entity ids and non-numeric ids return null.
     */
    suspend fun item(mediaId: String): MediaItem? {
        if (mediaId == ROOT) return root()
        if (mediaId in setOf(ALBUMS, ARTISTS, PLAYLISTS, RECENT)) {
            // A page size of 10 covers all four root folders.
            return children(ROOT, 0, 10).firstOrNull { it.mediaId == mediaId }
        }
        // Numeric ids are looked up as track ids.
        return mediaId.toLongOrNull()
            ?.let { library.tracksByIds(listOf(mediaId)).firstOrNull()?.let { track -> MediaItems.fromTrack(track) } }
    }

    /**
     * Folders are browsable but not playable, and the artwork URI is set only when one is given.
     */
    private fun folder(
        id: String,
        title: String,
        subtitle: String? = null,
        artUri: String? = null,
    ): MediaItem = MediaItem.Builder()
        .setMediaId(id)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIsBrowsable(true)
                .setIsPlayable(false)
                .setMediaType(MediaMetadata.MEDIA_TYPE_FOLDER_MIXED)
                .apply { artUri?.let { setArtworkUri(Uri.parse(it)) } }
                .build(),
        )
        .build()

    companion object {
        const val ROOT = "root"
        const val ALBUMS = "albums"
        const val ARTISTS = "artists"
        const val PLAYLISTS = "playlists"
        const val RECENT = "recent"
        // children strips these prefixes with removePrefix to get the repository id.
        const val ALBUM_PREFIX = "album:"
        const val ARTIST_PREFIX = "artist:"
        const val PLAYLIST_PREFIX = "playlist:"
    }
}
