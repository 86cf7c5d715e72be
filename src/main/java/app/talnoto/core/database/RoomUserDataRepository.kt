/*
 * Stores per-track and per-album user data in Room: rating, favorite flag and notes. Each track
 * setter goes through mutate and each album setter through mutateAlbum. Both parse the id, read
 * the existing row or a fresh default inside a transaction, apply the one field change, stamp
 * updatedAtMs and upsert. Notes pass through normalizeNotes before they are stored. Reading track
 * notes returns null without querying when the id doesn't parse.
 */
package app.talnoto.core.database

import androidx.room.withTransaction

import app.talnoto.core.common.Clock
import app.talnoto.core.data.UserDataRepository
import app.talnoto.core.data.normalizeNotes
import app.talnoto.core.model.Rating
import app.talnoto.core.model.toStored

class RoomUserDataRepository(
    private val db: TalnoToDatabase,
    private val clock: Clock = Clock.System,
) : UserDataRepository {
    private val dao = db.userDataDao()

    override suspend fun setRating(trackId: String, rating: Rating) =
        mutate(trackId) { it.copy(rating = rating.toStored()) }

    override suspend fun setFavorite(trackId: String, favorite: Boolean) =
        mutate(trackId) { it.copy(favorite = favorite) }

    override suspend fun setNotes(trackId: String, notes: String?) =
        mutate(trackId) { it.copy(notes = normalizeNotes(notes)) }

    override suspend fun notes(trackId: String): String? {
        val id = trackId.toRowId() ?: return null
        return dao.notes(id)
    }

    override suspend fun setAlbumRating(albumId: String, rating: Rating) =
        mutateAlbum(albumId) { it.copy(rating = rating.toStored()) }

    override suspend fun setAlbumFavorite(albumId: String, favorite: Boolean) =
        mutateAlbum(albumId) { it.copy(favorite = favorite) }

    override suspend fun setAlbumNotes(albumId: String, notes: String?) =
        mutateAlbum(albumId) { it.copy(notes = normalizeNotes(notes)) }

    /**
     * Uses the same read-modify-upsert steps as mutate, applied to album rows. A missing row
     * starts from AlbumUserDataEntity with only albumId set, so the other fields keep the entity's
     * defaults.
     */
    private suspend fun mutateAlbum(albumId: String, change: (AlbumUserDataEntity) -> AlbumUserDataEntity) {
        val id = albumId.toRowId() ?: return
        val albumDao = db.albumUserDataDao()
        db.withTransaction {
            val current = albumDao.get(id) ?: AlbumUserDataEntity(albumId = id)
            albumDao.upsert(change(current).copy(updatedAtMs = clock.nowMs()))
        }
    }

    /**
     * Ids that don't parse as row ids are ignored without error. The read and upsert share one
     * transaction, so concurrent edits to other fields aren't lost. updatedAtMs is set after change
     * runs, so change cannot override it.
     */
    private suspend fun mutate(trackId: String, change: (TrackUserDataEntity) -> TrackUserDataEntity) {
        val id = trackId.toRowId() ?: return
        db.withTransaction {
            // The first edit on a new track creates its row, with every field but the changed one
            // left at the entity's defaults.
            val current = dao.get(id) ?: TrackUserDataEntity(trackId = id)
            dao.upsert(change(current).copy(updatedAtMs = clock.nowMs()))
        }
    }
}
