package app.talnoto.core.data.cloud

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Glue between a [CloudProvider] and the rest of the app: persists the
 * connection, exposes it as a flow the UI can observe, and routes
 * browse/stream calls through the provider with the stored connection.
 */
class CloudRepository(
  private val provider: CloudProvider,
  private val store: CloudConnectionStore,
  private val nowMs: () -> Long = System::currentTimeMillis,
) {
  private val _connection = MutableStateFlow(store.load())
  val connection: StateFlow<CloudConnection?> = _connection.asStateFlow()

  /**
   * Maps a file id to its resolved URL and the nowMs() time it was resolved. Every access
   * synchronizes on the map itself.
   */
  private val linkCache = HashMap<String, Pair<String, Long>>()

  /** Connect with a shared link and persist the connection on success. */
  suspend fun connectWithLink(link: String): CloudResult<Unit> =
    adopt(provider.connectWithLink(link))

  /** Log in with account credentials; a blank [twoFactorCode] is treated as omitted. */
  suspend fun connectWithAccount(
    email: String,
    password: String,
    twoFactorCode: String? = null,
  ): CloudResult<Unit> = adopt(
    provider.connectWithAccount(
      email.trim(),
      password,
      twoFactorCode?.trim()?.takeIf { it.isNotEmpty() },
    ),
  )

  private fun adopt(result: CloudResult<CloudConnection>): CloudResult<Unit> =
    when (result) {
      is CloudResult.Ok -> {
        store.save(result.value)
        // Cached URLs were resolved under the previous connection, so they are cleared before the
        // new one is published.
        synchronized(linkCache) { linkCache.clear() }
        _connection.value = result.value
        CloudResult.Ok(Unit)
      }
      is CloudResult.Err -> result
    }

  fun disconnect() {
    store.save(null)
    synchronized(linkCache) { linkCache.clear() }
    _connection.value = null
  }

  suspend fun list(folderId: String?): CloudResult<CloudFolder> {
    // With no connection stored, the caller gets SessionExpired, the same error the provider
    // reports.
    val conn = _connection.value ?: return CloudResult.Err(CloudError.SessionExpired)
    val result = provider.list(conn, folderId)
    if (_connection.value === conn) dropIfExpired(result)
    return result
  }

  /** Resolve and memoize a player URL for [fileId]. */
  suspend fun streamUrl(fileId: String): CloudResult<String> {
    val conn = _connection.value ?: return CloudResult.Err(CloudError.SessionExpired)
    val now = nowMs()
    // A hit younger than LINK_TTL_MS skips the provider. For example, a URL resolved at 0 is
    // reused through 599,999 ms.
    synchronized(linkCache) { linkCache[fileId] }?.let { (url, at) ->
      if (now - at < LINK_TTL_MS) return CloudResult.Ok(url)
    }
    val result = provider.streamUrl(conn, fileId)
    if (result is CloudResult.Ok) {
      // The entry is stamped with `now`, taken before the provider call, so its age counts from
      // when the request started. Failures are never cached.
      synchronized(linkCache) { linkCache[fileId] = result.value to now }
      return result
    }
    if (_connection.value === conn) dropIfExpired(result)
    return result
  }

  private fun dropIfExpired(result: CloudResult<*>) {
    // Only an account connection is dropped on SessionExpired. A link connection stays stored and
    // observable.
    if ((result as? CloudResult.Err)?.error == CloudError.SessionExpired &&
      _connection.value is CloudConnection.Account
    ) {
      disconnect()
    }
  }

  private companion object {
    // How long a resolved stream URL is reused before asking the provider again.
    const val LINK_TTL_MS = 10 * 60 * 1000L
  }
}
