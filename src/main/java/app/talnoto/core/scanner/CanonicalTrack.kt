package app.talnoto.core.scanner

/**
 * Una traccia dopo la canonicalizzazione: titoli/artisti riparati.
 */
data class CanonicalTrack(
    val source: ScannedTrack,
    val title: String,
    val artist: String,
    /** Artista album RISOLTO di gruppo: "Various Artists" per le raccolte. */
    val albumArtist: String,
    val album: String,
    val fingerprint: String,
) {
    /**
     * Read through from the scanned source, so it always matches source.uri.
     */
    val uri: String get() = source.uri
}
