package app.talnoto.core.data.cloud

/**
 * Resolves a cloud file id into a URL the player can open.
 * A null return means no link is available.
 */
interface CloudStreamResolver {
  /**
   * Not suspending, unlike CloudRepository.streamUrl.
   */
  fun resolve(fileId: String): String?
}
