/*
 * Keeps a StoredLicense in the private preferences file talnoto_license, one entry per field, and
 * rebuilds it from those entries.
 */
package app.talnoto.os

import android.annotation.SuppressLint
import android.content.Context

import app.talnoto.core.data.license.LicenseStore
import app.talnoto.core.data.license.StoredLicense

class SharedPrefsLicenseStore(
    context: Context,
) : LicenseStore {
    private val prefs =
        context.applicationContext.getSharedPreferences("talnoto_license", Context.MODE_PRIVATE)

    /**
     * Missing entries fall back to defaults: a missing or negative first launch reads as null,
     * missing times as 0, a missing key as null.
     */
    override fun load(): StoredLicense =
        StoredLicense(
            firstLaunchMs = prefs.getLong(FIRST, -1L).let { if (it < 0) null else it },
            lastSeenMs = prefs.getLong(SEEN, 0L),
            key = prefs.getString(KEY, null),
            lastCheckedMs = prefs.getLong(CHECKED, 0L),
        )

    @SuppressLint("UseKtx")
    override fun save(license: StoredLicense) {
        // All four fields go through one editor and are written together by apply, which persists
        // asynchronously.
        prefs.edit().apply {
            // A null value removes its entry, so the next load sees it as absent.
            license.firstLaunchMs?.let { putLong(FIRST, it) } ?: remove(FIRST)
            putLong(SEEN, license.lastSeenMs)
            if (license.key != null) putString(KEY, license.key) else remove(KEY)
            putLong(CHECKED, license.lastCheckedMs)
        }.apply()
    }

    private companion object {
        const val FIRST = "first_launch_ms"
        const val SEEN = "last_seen_ms"
        const val KEY = "key"
        const val CHECKED = "last_checked_ms"
    }
}
