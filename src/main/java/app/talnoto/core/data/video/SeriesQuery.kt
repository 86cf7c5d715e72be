package app.talnoto.core.data.video

/**
 * Only title is required; the first-air year and language may be null.
 */
data class SeriesQuery(val title: String, val firstAirYear: Int?, val language: String? = null)
