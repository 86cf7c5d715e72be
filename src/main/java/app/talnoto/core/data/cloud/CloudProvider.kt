/*
 * Opens a CloudConnection from a public link or from email, password and an optional two-factor
 * code; list and streamUrl then take that connection on every call.
 */
package app.talnoto.core.data.cloud

interface CloudProvider {
    suspend fun connectWithLink(link: String): CloudResult<CloudConnection>
    suspend fun connectWithAccount(
        email: String,
        password: String,
        twoFactorCode: String? = null,
    ): CloudResult<CloudConnection>
    suspend fun list(
        connection: CloudConnection,
        folderId: String?,
    ): CloudResult<CloudFolder>
    suspend fun streamUrl(
        connection: CloudConnection,
        fileId: String,
    ): CloudResult<String>
}
