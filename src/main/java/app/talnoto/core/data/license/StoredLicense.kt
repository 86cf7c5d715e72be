package app.talnoto.core.data.license

/** Persisted license/trial record. */
data class StoredLicense(
    val firstLaunchMs: Long? = null,
    val lastSeenMs: Long = 0L,
    val key: String? = null,
    val lastCheckedMs: Long = 0L,
)
