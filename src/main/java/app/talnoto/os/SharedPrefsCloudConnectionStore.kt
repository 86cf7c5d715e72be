/*
 * Saves one cloud connection, an account or a public link, as flat strings in a private
 * SharedPreferences file, and rebuilds it on load. Saving null empties the file.
 */
package app.talnoto.os

import android.annotation.SuppressLint
import android.content.Context

import app.talnoto.core.data.cloud.CloudConnection
import app.talnoto.core.data.cloud.CloudConnectionStore

/** The saved cloud connection, in the SharedPreferences file `talnoto_cloud`. */
class SharedPrefsCloudConnectionStore(
    context: Context,
) : CloudConnectionStore {
    /**
     * The application context keeps the store from holding on to an Activity.
     */
    private val prefs =
        context.applicationContext.getSharedPreferences("talnoto_cloud", Context.MODE_PRIVATE)

    override fun load(): CloudConnection? {
        // Without a host or a secret, there is no connection.
        val host = prefs.getString(HOST, null) ?: return null
        val secret = prefs.getString(SECRET, null) ?: return null
        // A missing or unknown kind also loads as null.
        return when (prefs.getString(KIND, null)) {
            // A missing email loads as an empty string.
            ACCOUNT -> CloudConnection.Account(secret, prefs.getString(EMAIL, null).orEmpty(), host)
            LINK -> CloudConnection.PublicLink(secret, host)
            else -> null
        }
    }

    @SuppressLint("UseKtx")
    override fun save(connection: CloudConnection?) {
        // Null leaves the file empty, so load finds no connection.
        prefs.edit().clear().apply {
            when (connection) {
                is CloudConnection.Account -> putString(KIND, ACCOUNT).putString(SECRET, connection.auth).putString(EMAIL, connection.email)
                is CloudConnection.PublicLink -> putString(KIND, LINK).putString(SECRET, connection.code)
                null -> Unit
            }
            // Both kinds keep their API host.
            connection?.let { putString(HOST, it.apiHost) }
        }.apply()
    }

    private companion object {
        const val KIND = "kind"
        const val ACCOUNT = "account"
        const val LINK = "link"
        /** The account's session token or the link's code. */
        const val SECRET = "secret"
        const val EMAIL = "email"
        const val HOST = "api_host"
    }
}
