package app.talnoto.core.data.cloud

/**
 * Connection state for a cloud provider.
 */
sealed interface CloudConnection {
    /** Cloud-API host the traffic goes to. */
    val apiHost: String

    /** Personal cloud account. */
    data class Account(
        val auth: String,
        val email: String,
        override val apiHost: String,
    ) : CloudConnection

    /** Public folder link. */
    data class PublicLink(
        val code: String,
        override val apiHost: String,
    ) : CloudConnection
}
