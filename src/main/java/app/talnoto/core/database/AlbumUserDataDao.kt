/*
 * Room access to album_user_data: an upsert keyed on albumId, and a lookup that returns null when
 * no row exists.
 */
package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert

@Dao
interface AlbumUserDataDao {
    @Upsert
    suspend fun upsert(entity: AlbumUserDataEntity)

    @Query("SELECT * FROM album_user_data WHERE albumId = :albumId")
    suspend fun get(albumId: Long): AlbumUserDataEntity?
}
