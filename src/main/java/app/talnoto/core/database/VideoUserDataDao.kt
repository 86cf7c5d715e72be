package app.talnoto.core.database

/**
 * Both methods suspend, so they must be called from a coroutine.
 */
interface VideoUserDataDao {
    suspend fun get(videoId: Long): VideoUserDataEntity?

    suspend fun upsert(entity: VideoUserDataEntity)
}
