/*
 * Turns a reconcile plan into artist, album and track rows inside a single Room transaction. apply
 * loads every artist and album once into mutable maps, then converts each planned track through
 * toEntity, which resolves its artist and album ids through artistId and albumId. Those helpers
 * insert unseen rows at once and add them to the maps, so later tracks in the same plan reuse that
 * id instead of inserting a duplicate. Missing ids are marked after all inserts and updates, in
 * bounded chunks.
 */
package app.talnoto.core.scanner

import androidx.room.withTransaction
import app.talnoto.core.common.TextKeys
import app.talnoto.core.common.TextRepair
import app.talnoto.core.database.AlbumEntity
import app.talnoto.core.database.ArtistEntity
import app.talnoto.core.database.LibraryDao
import app.talnoto.core.database.TalnoToDatabase
import app.talnoto.core.database.TrackEntity

/**
 * Materialises a [ReconcilePlan] into the relational library inside one database transaction.
 *
 * New tracks are inserted, known tracks are updated in place under their existing id,
 * and vanished tracks are only marked missing, never deleted. Artists and albums are
 * inserted as needed; their ids are fed back into the track rows.
 */
class LibraryWriter(private val db: TalnoToDatabase) {

    private val dao = db.libraryDao()

    suspend fun apply(plan: ReconcilePlan) {
        db.withTransaction {
            // The maps are built inside the transaction so they match the rows the writes below
            // see; associateBy keeps the last row if two share a key.
            val artistsByKey = dao.allArtists().associateBy { it.nameKey }.toMutableMap()
            // Albums are keyed by normalized title plus album artist id, so one title under two
            // album artists yields two album rows.
            val albumsByKey = dao.allAlbums().associateBy { it.titleKey to it.albumArtistId }.toMutableMap()

            if (plan.inserts.isNotEmpty()) {
                dao.insertTracks(plan.inserts.map { it.toEntity(artistsByKey, albumsByKey) })
            }
            if (plan.updates.isNotEmpty()) {
                // Update path keeps the prior id.
                dao.updateTracks(plan.updates.map { (id, track) ->
                    track.toEntity(artistsByKey, albumsByKey, id = id)
                })
            }
            // Splitting keeps each call at 500 ids or fewer: 1,200 ids make calls of 500, 500 and
            // 200, and an empty list makes none. Each call reads the clock itself, so chunks may
            // get slightly different timestamps.
            plan.missingIds.chunked(SQLITE_PARAM_LIMIT).forEach { chunk ->
                dao.markMissing(chunk, System.currentTimeMillis())
            }
        }
    }

    private suspend fun artistId(map: MutableMap<String, ArtistEntity>, name: String): Long {
        val key = TextKeys.normalize(name)
        // A cache hit keeps the spelling of whichever name was stored first for this key.
        map[key]?.let { return it.id }
        val fresh = ArtistEntity(name = name, nameKey = key, sortKey = TextKeys.sortKey(name))
        val id = dao.insertArtist(fresh)
        // The id returned by the insert is copied into the cached row so later lookups return the
        // real id.
        return fresh.copy(id = id).also { map[key] = it }.id
    }

    private suspend fun albumId(
        map: MutableMap<Pair<String, Long>, AlbumEntity>,
        artists: MutableMap<String, ArtistEntity>,
        title: String,
        albumArtist: String,
        year: Int?,
    ): Long {
        val artistId = artistId(artists, albumArtist)
        val key = TextKeys.normalize(title) to artistId
        map[key]?.let {
            // Only fills a missing year; an album that already has a year keeps it even if a later
            // track differs.
            if (it.year == null && year != null) {
                val updated = it.copy(year = year)
                dao.updateAlbum(updated)
                map[key] = updated
            }
            return it.id
        }
        val fresh = AlbumEntity(
            title = title,
            titleKey = key.first,
            sortKey = TextKeys.sortKey(title),
            albumArtistId = artistId,
            year = year,
        )
        val id = dao.insertAlbum(fresh)
        return fresh.copy(id = id).also { map[key] = it }.id
    }

    private suspend fun CanonicalTrack.toEntity(
        artists: MutableMap<String, ArtistEntity>,
        albums: MutableMap<Pair<String, Long>, AlbumEntity>,
        id: Long = 0,
    ): TrackEntity {
        // Resolving the artist first caches it, so albumId reuses it when the album artist has the
        // same name.
        val artistRowId = artistId(artists, artist)
        val albumRowId = albumId(albums, artists, album, albumArtist, source.year)
        // missingSince is null here, so inserting or updating a track clears any earlier missing
        // mark.
        return TrackEntity(
            id = id,
            mediaStoreId = source.mediaStoreId,
            uri = source.uri,
            fingerprint = fingerprint,
            title = title,
            sortKey = TextKeys.sortKey(title),
            searchKey = TextKeys.normalize(title),
            artistId = artistRowId,
            albumId = albumRowId,
            trackNumber = source.trackNumber,
            discNumber = source.discNumber,
            durationMs = source.durationMs,
            year = source.year,
            genre = source.genre.cleanTag(),
            composer = source.composer.cleanTag(),
            mime = source.mime,
            sizeBytes = source.sizeBytes,
            dateAddedMs = source.dateAddedMs,
            dateModifiedMs = source.dateModifiedMs,
            relativePath = source.relativePath,
            displayName = source.displayName,
            missingSince = null,
        )
    }

    /** Trims a raw tag, drops blanks and the "<unknown>" placeholder, and repairs the text. */
    private fun String?.cleanTag(): String? {
        // Null and whitespace-only tags both become null; "  Jazz " is trimmed to "Jazz" before
        // repair.
        val value = this?.trim() ?: return null
        if (value.isEmpty() || value == "<unknown>") return null
        return TextRepair.repair(value)
    }

    private companion object {
        /** Maximum number of ids passed to one markMissing call. */
        const val SQLITE_PARAM_LIMIT = 500
    }
}
