package app.talnoto.core.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/** Credits of one owner: ownerType 0 is a video (keyed by its id), 1 a series (by its key). */
@Dao
interface MediaCreditDao {
    @Query("SELECT * FROM media_credit WHERE ownerType = :ownerType AND ownerKey = :ownerKey ORDER BY position, id")
    fun observe(ownerType: Int, ownerKey: String): Flow<List<MediaCreditEntity>>

    @Query("DELETE FROM media_credit WHERE ownerType = :ownerType AND ownerKey = :ownerKey")
    suspend fun clear(ownerType: Int, ownerKey: String)

    @Insert
    suspend fun insertAll(credits: List<MediaCreditEntity>)
}
