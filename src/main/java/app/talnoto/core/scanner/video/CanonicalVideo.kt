package app.talnoto.core.scanner.video

/** Canonical form of a scanned video together with its derived keys. */
data class CanonicalVideo(
    val source: ScannedVideo,
    val parsed: ParsedVideoName,
    val container: String?,
    val titleKey: String,
    val sortKey: String,
    val searchKey: String,
    val seriesKey: String?,
    val fingerprint: String,
) {
    /**
     * Delegates to source, so this always matches the scanned video's URI.
     */
    val uri: String get() = source.uri
}
