/*
 * Holds one station returned by RadioSearchProvider; optional metadata fields are nullable.
 */
package app.talnoto.core.data.radio

data class RadioStationCandidate(
    val uuid: String,
    val name: String,
    val streamUrl: String,
    val homepage: String?,
    val logoUrl: String?,
    val codec: String?,
    val bitrateKbps: Int?,
    val country: String?,
    val countryCode: String?,
    val languages: List<String>,
    val tags: List<String>,
    val votes: Int,
    val streamUrlFallbacks: List<String> = emptyList(),
)
