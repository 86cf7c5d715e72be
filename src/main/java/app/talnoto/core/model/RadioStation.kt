package app.talnoto.core.model

/** Stazione radio internet. */
data class RadioStation(
    val id: String,
    val name: String,
    val description: String,
    val streamUrl: String,
    val artwork: ArtworkRef,
    val favorite: Boolean = false,
    /** Metadati correnti, se disponibili. */
    val nowPlaying: String? = null,
    /** Paese dichiarato. Nullo se ignoto. */
    val country: String? = null,
    /** Tag/generi della stazione. Può essere vuoto. */
    val tags: List<String> = emptyList(),
    /** Codec del flusso (es. MP3/AAC); nullo se ignoto. */
    val codec: String? = null,
    /** Bitrate dichiarato in kbps; nullo se ignoto. */
    val bitrateKbps: Int? = null,
    /** URL di flusso alternativi. */
    val streamUrlFallbacks: List<String> = emptyList(),
)
