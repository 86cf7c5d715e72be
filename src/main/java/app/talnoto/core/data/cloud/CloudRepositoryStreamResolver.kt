package app.talnoto.core.data.cloud

import kotlinx.coroutines.runBlocking

/**
 * [CloudStreamResolver] through [CloudRepository.streamUrl], so the player gets the repository's
 * cached link and an expired account session is dropped. Blocks its caller, the player's loading
 * thread, until the link is resolved; any failure gives null.
 */
class CloudRepositoryStreamResolver(private val repository: CloudRepository) : CloudStreamResolver {
    override fun resolve(fileId: String): String? =
        (runBlocking { repository.streamUrl(fileId) } as? CloudResult.Ok)?.value
}
